package com.brivelio.ta.security.datamove.migration;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.util.LogUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Populates Department instances with their new uniqueID attribute.
 * Generates a UUID in the form "3fcb783a-ed17-3f03-beb2-02bb19324309" then sets it using reflection.
 */
public class AddUniqueIDToDepartment_FTA2639 {
	private static final Logger logger = Logger.getLogger(LogUtils.loggerName(AddUniqueIDToDepartment_FTA2639.class.getName()));
    /**
     * Gives every OSGroup found by the query a uniqueID derived from its place in the group
     * hierarchy. A failure on one group is logged and rolled back, and the loop carries on with
     * the next group. The method returns false if any group failed.
     */
    public boolean performMigration() {
		if(logger.isInfoEnabled())
			logger.info("performMigration() - start");
    	boolean success = true;

    	Query qry = Factory.createQuery(OSGroup.CLASSID, "dept_");
    	List<OSGroup> groups=(List<OSGroup>) Workspace.query(qry);
    	Workspace ws = Factory.createWorkspace();
    	for(int i=0;i< groups.size(); i++) {
    		OSGroup group = groups.get(i);
    		try {
        		// The lock is committed before the field is written, so the group is held in the
        		// store before its uniqueID changes.
        		ws.lock(group);
        		ws.commitLocks();
    			String uniqueID = generateUnqiueID(group);
    			BusinessEntity impl = null;
    			if(group instanceof BusinessEntity)
    				impl = (BusinessEntity)group;
    			Field uniqueIDField = BusinessEntityInternal.getDeclaredField(impl, "uniqueID");
    			// setAccessible lets the write succeed even when the declared field is not public.
    			uniqueIDField.setAccessible(true);
    			uniqueIDField.set(impl, uniqueID);
    			// The direct field write skips the entity's own change tracking. The null flag is
    			// therefore cleared and the entity marked dirty so that save writes the value.
    			BusinessEntityInternal.clearNull(impl, "uniqueID");
    			BusinessEntityInternal.setDirty(impl, true);
    			ws.save(group);
    			ws.commit();
    		} catch (Exception e) {
    			success = false;
    			logger.error("Could update OSGroup: "+group, e);
    			// Rolling back drops only this group's changes, so the shared workspace can be
    			// reused for the next group.
    			ws.rollback();
    		}
    	}
		if(logger.isInfoEnabled())
			logger.info("performMigration() - end - return value=" + success);
		return success;
    }
    
    /**
     * Uses the parent-child hierarchy to generate a name-based UUID,
     * based upon the hierarchical OS Group structure. the form for the UUID is: "3fcb783a-ed17-3f03-beb2-02bb19324309".
     * The pseudo-code is as follows: 
     * A) If the group has no parents then we generate a UUID using the string representation of the Group name as bytes as the basis.
     * B) Otherwise we recurse into the parents, enclosing them in square brackets, and use this as the basis of the generation
     * of a UUID. The purpose of building up a string of nested brackets is to encode in the construct the structure of the hierarchy.
     * 
     * @param group
     * @return String representation of UUID
     */
    public String generateUnqiueID(OSGroup group) {
		if(logger.isInfoEnabled())
			logger.info("generateUnqiueID(OSGroup group=" + group + ") - start");
    	String uniqueID;
    	StringBuffer hierarchyRepresentation = new StringBuffer();
    	buildGroupHierarchyStringRepresentation(group, hierarchyRepresentation);
		// nameUUIDFromBytes is deterministic: the same hierarchy string always yields the same
		// UUID. The bytes use the platform default charset.
		uniqueID = UUID.nameUUIDFromBytes(hierarchyRepresentation.toString().getBytes()).toString();
		if(logger.isDebugEnabled())
			logger.debug("generated uniqueID="+uniqueID+" for department: "+group);
		if(logger.isInfoEnabled())
			logger.info("generateUnqiueID(OSGroup) - end - return value=" + uniqueID);
		return uniqueID;
    }
    
    /**
     * See generateUnqiueID() for a detailed description of the encoding scheme.
     * @param group
     * @param sb
     */
    private void buildGroupHierarchyStringRepresentation(OSGroup group, StringBuffer sb) {
		if(logger.isInfoEnabled())
			logger.info("buildGroupHeierarchyStringRepresentation(OSGroup group=" + group + ", StringBuffer sb=" + sb + ") - start");
    	// Example: "Sales" with root parents "B" and "A" gives "Sales[A,B]". If "A" has parent
    	// "Root", it gives "Sales[A[Root],B]".
    	sb.append(group.getName());
    	List<OSGroup> parents = group.getParentGroups();
    	if(parents.size()>0) {
    		// Parents are sorted by name, so the order returned by getParentGroups does not change
    		// the ID. Null names compare as equal.
    		Collections.sort(parents, new Comparator<OSGroup>() {
				public int compare(OSGroup o1, OSGroup o2) {
					if(o1==null||o2==null||
							o1.getName()==null||o2.getName()==null)
						return 0;
					else
						return o1.getName().compareTo(o2.getName());
				}
    		});
	    	sb.append("[");
	    	for(int i=0; i<parents.size(); i++) {
	    		buildGroupHierarchyStringRepresentation(parents.get(i), sb);
	    		if(i<parents.size()-1)
	    			sb.append(",");
	    	}
	    	sb.append("]");
    	}
		if(logger.isInfoEnabled())
			logger.info("buildGroupHeierarchyStringRepresentation(OSGroup, StringBuffer) - end");
    }
}
