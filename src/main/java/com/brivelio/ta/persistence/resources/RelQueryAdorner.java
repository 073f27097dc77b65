package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Represent an adorner for the relation query.
 *
 */
public final class RelQueryAdorner implements Serializable {
    
    /**
     * The logger name is derived through LogUtils, so its category may differ from the plain class
     * name.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(RelQueryAdorner.class.getName()));
    
    /** 
     * Holds join informations
     */
    private List<RelJoinInformation>  relJoins = Lists.newArrayList();

    /**
     * oid of object for which relation is requested.
     */
    private Oid   relQueryOwnerOid;

    /**
     * Name of the relation for which relation is requested.
     */
    private String relQueryRelRoleName;
    
    /**
     * Alias with which property is referenced in query. This is 
     * used when multiple relation properites maapped to a single 
     * relation
     */
    private String relQueryAlias;
    
    /** 
     * Holds relation information using alias.
     */
    private Map relInfosMap = new HashMap();

    /**
     * Leaves the join list empty, the map empty and all query fields null, so isRelQuery and
     * hasRelJoin both return false.
     */
    public RelQueryAdorner(){
        
    }
    
    public RelQueryAdorner(List relJoins, Oid relQueryOwnerOid, String relQueryRelRoleName, String relQueryAlias) {
        super();
        // The caller's list is kept, not copied, so later changes to it by either side are seen by
        // both, and addRelJoin will fail if the list given cannot be added to.
        this.relJoins = relJoins;
        this.relQueryOwnerOid = relQueryOwnerOid;
        this.relQueryRelRoleName = relQueryRelRoleName;
        this.relQueryAlias = relQueryAlias;
        
        // Rebuilds the alias-to-RelInformation map from the supplied joins so that
        // getRelInformation answers for them just as it does for joins added through addRelJoin.
        // An alias that appears twice keeps the information of the later join.
        for(int i=0;i<relJoins.size();i++) {
            RelJoinInformation relJoinInformation = (RelJoinInformation)relJoins.get(i);
            RelInformation relInfo = RelInformation.getRelInformation(relJoinInformation.getThisSideClassId(),
                                                                        relJoinInformation.getThisSideRole());
            relInfosMap.put(relJoinInformation.getAliasBeingGivenToRelBo().toUpperCase(), relInfo);
        }
    }


    /**
     * <p>
     * Factory method to get a TaQuery for a relation query.
     * 
     * 
     * @param mainClassId - the class id of the queried object.
     * @param ownerOid - the oid of the object that this relationship is for.
     * @param thisSideRole - the role name of the owner object for the 
     *                       given relationship.
     * @param alias - an alias to apply to the requested relationship query.
     * 
     * @return Query object.
     * 
     * @throws TaException if any problems were found.
     */
    static Query createQueryForRel(int   mainClassId,
    		                Oid   ownerOid, 
    		                String thisSideRole,
                                String alias)
        throws TaException {

    	if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>createQueryForRel(int mainClassId=" + mainClassId
					+ ", Oid ownerOid=" + ownerOid + ", String thisSideRole="
					+ thisSideRole + ", String alias=" + alias + ")");
		}

        // The query is built by the factory and its own adorner is filled in, rather than a new
        // adorner being created, so the returned query carries the owner, role and alias.
        TaQuery query = (TaQuery)com.brivelio.ta.bo.Factory.createQuery(mainClassId, alias);
        RelQueryAdorner relQueryAdorner = query.getRelQueryAdorner();
        // Goes through the setter so that an owner that is not persistent is rejected with
        // PersistenceException before the role and alias are set. A null owner fails here with a
        // NullPointerException.
        relQueryAdorner.setRelQueryOwnerOid(ownerOid);
        
        // Role and alias are written to the fields directly; unlike the owner, they are not
        // checked and may be null.
        relQueryAdorner.relQueryRelRoleName = thisSideRole;
        relQueryAdorner.relQueryAlias = alias;
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<createQueryForRel(), return:"
					+ LogUtils.getSqlLog(query));
		}
        
        return query;
    	
    }

    /**
     * <p>
     * Factory method to get a TaQuery for a relationship from a Rel.
     * 
     * @param rel - the relationship that the query should relate to.
     * @param alias - an alias to apply to the requested relationship query.
     * 
     * @return Query object.
     * 
     * @throws TaException if any problems were found.
     */
    static Query getQueryForRel(Rel rel, String alias)
        throws TaException {
    	
    	if (LOGGER.isEnabledFor(Level.INFO)) {
	    	LOGGER.info(">>getQueryForRel(Rel rel=" + rel + ", String alias="
	    			+ alias + ")");
	    }
    	
        // The query selects objects of the class on the other side of the relationship, while the
        // owner and role come from this side.
        int     mainClassId   = rel.getRelInformation().getOtherSideClassId();
        String  thisRole      = rel.getRelInformation().getThisSideRole();
       
        Query qry = createQueryForRel(mainClassId, rel.getOwner().getOid(), thisRole, alias);
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getQueryForRel(), return:" + LogUtils.getSqlLog(qry));
		}
        
        return qry;
    }

    /**
     * <p>
     * Factory method to get a TaQuery for a relationship from relationship information.
     * 
     * @param ownerOid The Oid of the owning object that the relationship originates
     * @param relInfo  The relationship information that the query should relate to.
     * @param alias    The alias with which used to queries table
     * 
     * @return Query object.
     * 
     * @throws TaException if any problems were found.
     */
    static Query getQueryForRel(Oid ownerOid, RelInformation relInfo, String alias)
        throws TaException {
    
    	if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getQueryForRel(Oid ownerOid=" + ownerOid
					+ ",RelInformation relInfo=" + relInfo + ", String alias="
					+ alias + ")");
		}
        
        Query qry = createQueryForRel(relInfo.getOtherSideClassId(), ownerOid, relInfo.getThisSideRole(), alias);
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getQueryForRel(), return:" + LogUtils.getSqlLog(qry));
		}
		
        return qry;
    }
     
    /**
     * <p>
     * Factory method to get a TaQuery for a relationship from an owner object.
     * 
     * @param ownerOid - the Oid of the owning object that the relationship originates.
     * @param relRole  - the relationship role to get query for.
     * @param alias    - an alias to apply to the requested relationship query.
     * 
     * @return Query object.
     * 
     * @throws TaException if any problems were found.
     */
    public static Query getQueryForRel(Oid    ownerOid,
    		                    String relRole,
    		                    String alias)
        throws TaException {
    	
    	if (LOGGER.isEnabledFor(Level.INFO)) {
	    	LOGGER.info( ">>getQueryForRel(Oid ownerOid=" + ownerOid + 
	                ",String relRole=" + relRole + ", String alias=" + alias + ")");
	    }	
        // The owner's class id is used to find the relationship, so the role must be one defined
        // on that class; the query then selects the other side's class.
        RelInformation relInfo = RelInformation.getRelInformation(ownerOid.getClassId(), relRole);
        int     mainClassId   = relInfo.getOtherSideClassId();

        Query qry = createQueryForRel(mainClassId, ownerOid, relRole, alias);
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getQueryForRel(), return:" + LogUtils.getSqlLog(qry));
		}
		
        return qry;
    }
    
       
    
    /**
     * <p>
     * Adds a relationship from a Foreign key
     * 
     * @param aliasToJoinTo Table that contains the foreign Key
     * @param relInfo The Relationship information containing fki constraint names etc
     * @param aliasBeingGivenToRelBo The Alias being given to the BO whose foreign key is aliasToJoinTo. (notthis side alais)
     * @throws TaException if any problems were found.
     */
    
    public void addRelJoin(String           aliasToJoinTo,
    				RelInformation   relInfo,
    				String           aliasBeingGivenToRelBo)
    	throws TaException {
    	
    	if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>addRelJoin(String aliasToJoinTo=" + aliasToJoinTo
					+ ", RelInformation relInfo" + relInfo
					+ ",String aliasBeingGivenToRelBo="
					+ aliasBeingGivenToRelBo + ")");
		}
    	
	    addRelJoin(aliasToJoinTo, 
	    		    relInfo.getThisSideClassId(), 
	    		    relInfo.getThisSideRole(), 
	    		    aliasBeingGivenToRelBo );
	}


    /**
     * <p>
     * Adds a fetch relationship from a Foreign key
     * 
     * @param aliasToJoinTo Table that contains the foreign Key
     * @param relInfo The Relationship information containing fki constraint names etc
     * @param aliasBeingGivenToRelBo The Alias being given to the BO whose foreign key is aliasToJoinTo. (notthis side alais)
     * @param isFetchRelJoin Whether this is a fetch relationship or not
     * @throws TaException if any problems were found.
     */
    
    public void addRelJoin(String           aliasToJoinTo,
    				RelInformation   relInfo,
    				String           aliasBeingGivenToRelBo,
    				boolean                isFetchRelJoin) throws TaException {
    	
    	if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>addRelJoin(String aliasToJoinTo=" + aliasToJoinTo
					+ ", RelInformation relInfo" + relInfo
					+ ",String aliasBeingGivenToRelBo="
					+ aliasBeingGivenToRelBo + ")");
		}
    	
	    addRelJoin(aliasToJoinTo, 
	    		    relInfo.getThisSideClassId(), 
	    		    relInfo.getThisSideRole(), 
	    		    aliasBeingGivenToRelBo,
	    		    isFetchRelJoin);
	}

	/**
	 * <p>
	 * Adds a relationship from a Foreign key
	 * 
	 * @param aliasToJoinTo          Table that contains the foreign Key
	 * @param thisSideClassId        classId of the BO this is attached to( NOT FKI BO)
	 * @param thisSideRole           role of BO( NOT FKI BO)
	 * @param aliasBeingGivenToRelBo The Alias being given to the BO whose
	 *            foreign key is aliasToJoinTo. (notthis side alais)
	 * 
	 */
    public void addRelJoin(String                 aliasToJoinTo,
                           int                    thisSideClassId, 
                           String                 thisSideRole,
                           String                 aliasBeingGivenToRelBo) {
    	
    	// Defaults to a plain join; only joins added with isFetchRelJoin set to true are returned
    	// by getFetchRelJoins.
    	addRelJoin(aliasToJoinTo,
    		       thisSideClassId,
    		       thisSideRole,
    		       aliasBeingGivenToRelBo,
    		       false);
    }


    /**
     * <p>
     * Adds a fetch relationship from a Foreign key
     * 
     * @param aliasToJoinTo          Table that contains the foreign Key
     * @param thisSideClassId        classId of the BO this is attached to ( NOT FKI BO)
     * @param thisSideRole           role of BO ( NOT FKI BO)
     * @param aliasBeingGivenToRelBo The Alias being given to the BO whose
     *            foreign key is aliasToJoinTo. (notthis side alais)
     * @param isFetchRelJoin         true if this is fetch join , false if normal relationship
     * @throws TaException if any problems were found.
     */
    public void addRelJoin( String  aliasToJoinTo,
                            int     thisSideClassId, 
                            String  thisSideRole,
                            String  aliasBeingGivenToRelBo,
                            boolean isFetchRelJoin)
         throws TaException {

        if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>addRelJoin(String aliasToJoinTo=" + aliasToJoinTo
					+ ", int thisSideClassId=" + thisSideClassId
					+ ", String thisSideRole=" + thisSideRole
					+ ",String aliasBeingGivenToRelBo="
					+ aliasBeingGivenToRelBo + "), boolean isFetchRelJoin"
					+ isFetchRelJoin);
		}

        // The join is appended before its RelInformation is looked up, so if the lookup fails the
        // join stays in the list without an entry in relInfosMap.
        RelJoinInformation relJoinInfo = new RelJoinInformation(aliasToJoinTo,
    		                                                      aliasBeingGivenToRelBo, 
    		                                                      thisSideClassId, 
                                                                  thisSideRole,
                                                                  isFetchRelJoin);
        relJoins.add(relJoinInfo);
        
        // Needs a ClassInformation for thisSideClassId; an unknown class id or role leads to a
        // null or a failure here, after the join was already added.
        ClassInformation ci = ClassInformationManagerImpl.instance().getClassInformation(thisSideClassId);
        RelInformation relInformation = ci.getRelInformation(thisSideRole);
        
        // Keys are upper-cased here and in the constructor, and getRelInformation upper-cases the
        // alias it is given, so the lookup does not depend on the caller's case.
        relInfosMap.put(aliasBeingGivenToRelBo.toUpperCase(), relInformation);
    }
    
    
    RelInformation getRelInformation(String aliasBeingGivenToRelBo) {
        // The map holds only upper-cased aliases, so the alias is upper-cased before the lookup
        // and, for example, "a1" finds what was stored as "A1".
        return(RelInformation)relInfosMap.get(aliasBeingGivenToRelBo.toUpperCase());
    }
    
    
    boolean hasRelJoin(){
        // False both when the list is null and when it is empty; the null check matters only if
        // the constructor was given null.
        boolean b = relJoins != null && relJoins.size()>0;
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<hasRelJoin(), return:" + b);
		}
    	
    	return b;
    	
    }
    
    boolean isRelQuery() {
    	
    	// A query counts as a relationship query exactly when an owner oid has been set, which
    	// createQueryForRel does and reset undoes.
    	boolean b = relQueryOwnerOid != null;
    	
        if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<isRelQuery(), return:" + b);
		}
        
    	return b;
    }
    
    /**
     * <p>
     * This method will return a List comprising the 
     * oid for which the relationship is being queried,
     * the role name of the relationship, and the 
     * alias to be applied to the relationship.
     * </p>
     * 
     * @return List containing the details of the relationship
     *         query; its entries are null if no query exists.
     */
    List getRelQueryDetails() {
    	
        if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getRelQueryDetails()");
		}
        
        // Always three entries in fixed order: owner oid, role name, alias. Callers read them by
        // position, and each is null when no relationship query is set.
        List details = new ArrayList();
        
        details.add(relQueryOwnerOid);
        details.add(relQueryRelRoleName);
        details.add(relQueryAlias);

        if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getRelQueryDetails(), return:" + details);
		}	
        
        return details;
    }
    
    
    /**
     * <p>
     * Get the relationship joins for this adorner.
     * </p>
     * 
     * @return the joins for this relationship, as a 
     *  List&lt;RelJoinInformation&gt;.
     */
    public List getRelJoins() {
    	
    	// A read-only view of the live list: it reflects later addRelJoin and reset calls but
    	// cannot itself be changed.
    	List list = Collections.unmodifiableList(relJoins);
    	
    	if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getRelJoins(), return:" + list);
		}	
    	
    	return list;
    }
    
    public List<RelJoinInformation> getFetchRelJoins() {
    	
        // Returns a new list holding only the fetch joins in their original order; changing it
        // does not affect the adorner.
        Iterable<RelJoinInformation> fetchRelJoinList =  Iterables.filter(relJoins, new Predicate<RelJoinInformation>() {
    		
			public boolean apply(RelJoinInformation relJoinInfo) {
				return relJoinInfo.isFetchRelJoin();
			}
		});
        return Lists.newArrayList(fetchRelJoinList);
    }
    
    /**
     * Returns the relatinship query alias
     * 
     */
    public String getRelQueryAlias() {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<< Return getRelQueryAlias() :" + relQueryAlias);
		}
        
        return relQueryAlias;
    }
    
    /**
     * Returns the relationship query owner Oid.
     * 
     */
    public Oid getRelQueryOwnerOid() {

    	if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<< Return getRelQueryAlias() :" + relQueryOwnerOid);
		}
    	
    	return relQueryOwnerOid;
    }
    
    /**
     * Returns the relationship query role name.
     * 
     */
    public String getRelQueryRelRoleName() {
        
    	if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<< Return getRelQueryRoleName() :"
					+ relQueryRelRoleName);
		}
    	
        return relQueryRelRoleName;
    }
    

    /**
     * This method will reset the adorner. 
     * It will reset all resources.
     * 
     */
    void reset() {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>reset()");
		}
        // Only the join list and the three query fields are cleared; relInfosMap keeps every alias
        // added before, so an alias from an earlier use still resolves after reset.
        relJoins.clear();
        relQueryOwnerOid   = null;
        relQueryRelRoleName = null;
        relQueryAlias = null;
    }
    
	private void setRelQueryOwnerOid(Oid oid)
    throws PersistenceException {
        
        if ( LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info( ">>setRelQueryOwnerOid(Oid oid=" + oid + ")");
        }   
        
		// Only persistent owners are accepted, since a transient object has no stored rows to
		// relate to. Otherwise the owner is left unchanged and the exception names the oid.
		if (oid.isPersistent()) {
			relQueryOwnerOid = oid;
			return;
		}

		String extraInfo = "Object with oid," + oid + " is transient!";
		throw new PersistenceException(new LocalizedMessage(
			"PERS_TRANSIENT_OBJECT_READ", extraInfo));
	}
	
    
    public String toString() {
        StringBuffer sb = new StringBuffer("RelQueryAdorner: relJoins = " + relJoins);
        sb.append("\n\trelQueryOwnerOid  = " + relQueryOwnerOid);
        sb.append("\n\trelQueryRelRoleName = " + relQueryRelRoleName);
        sb.append("\n\trelQueryAlias = " + relQueryAlias);
        return sb.toString();
    }
}
