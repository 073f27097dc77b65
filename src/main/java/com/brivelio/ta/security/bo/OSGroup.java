/*
 * Models a security group entity with three boolean flags, a description, a unique ID and a group
 * type, while its user and subgroup memberships are kept as relationships through the
 * addRelationship, removeRelationship and getRelatedHolders calls. The property getters and
 * setters build a JoinPoint from a static part prepared once in ajc$preClinit and pass it to
 * EntityAspect around-advice, and the actual field reads and writes sit in the static aroundBody
 * methods reached through closures. The add and remove operations run before-advice, their own
 * logic, and then after-advice in a finally block. cacheAllActions fills the accessToActions map
 * from this group's limits and then repeats on every parent group. getLongName builds a
 * slash-separated path by walking first parents upward.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.aspect.EntityAspect;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.Partitioned;
import com.brivelio.ta.bo.annotation.PrivateData;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.enums.GroupType;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.ListHolder;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.validation.constraints.Size;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Membership is not held in fields of this class; users and subgroups are linked as relationships
 * typed by OSPrivilegeHolderLink constants, and the boolean result of the add operations comes
 * straight from addRelationship.
 */
@Entity
@UseDeprecatedNamingStrategy
@Partitioned
@FKShortName("OSGROUP")
@Published
@MetaData
@Caption(description = "Represents departments (Groups) in the Company Structure")
/**
 * General Business Object representing a Group in a Security system. A
 * Group may consist of an other Groups or Users
 */
public class OSGroup extends OSPrivilegeHolder {

	/**
	 * Returns the CLASSID constant, the same value passed as the holder class to getRelatedHolders
	 * when related groups are looked up.
	 */
	public int getClassId() {
		return CLASSID;
	}

	/**
	 * Its logger name is derived from this class's name through LogUtils.loggerNameStats, separate
	 * from the logger used for the INFO tracing below.
	 */
	static final Logger STATS = Logger.getLogger(LogUtils
			.loggerNameStats(OSGroup.class.getName()));

	/**
	 * Besides getClassId, this is the class id given to getRelatedHolders in getRelatedGroups and
	 * travParentGroups.
	 */
	public static final int CLASSID = 1009;
	@Transient
	static final long serialVersionUID = -6784011946884167682L;

	/**
	 * Read and written only inside getCanAccessAll_aroundBody0 and setCanAccessAll_aroundBody2,
	 * and false until set, as the constructor leaves it at the boolean default.
	 */
	@Caption(displayName = "CanAccessAll", description = "Flag inddicating if the group has ability to access data in all partitions. ")
	private boolean canAccessAll;

	public boolean getCanAccessAll() {
		// The around-advice gets a closure over this object and the join point; it returns Object,
		// so the result is unboxed with Conversions.booleanValue, while the field read itself is
		// getCanAccessAll_aroundBody0.
		JoinPoint point = Factory.makeJP(getCanAccessAllJp, this, this);
		return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new OSGroup$AjcClosure1(new Object[] { this, point }), point));
	}

	/**
	 * @param canaccessall
	 *            is a flag inddicating if the group has ability to access data
	 *            in all partitions.
	 */
	public void setCanAccessAll(boolean canaccessall) {
		// The primitive argument is boxed with Conversions.booleanObject because the join point,
		// the advice and the closure's argument array all take Object values.
		JoinPoint point = Factory.makeJP(setCanAccessAllJp, this, this, Conversions.booleanObject(canaccessall));
		// Setter advice receives the new value, this object and the static part in addition to the
		// closure, so it can tell which property is being written and to what; the write itself is
		// setCanAccessAll_aroundBody2.
		EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(
				Conversions.booleanObject(canaccessall), this, new OSGroup$AjcClosure3(
						new Object[] { this, Conversions.booleanObject(canaccessall), point }),
				setCanAccessAllJp, point);
	}

	@Caption(displayName = "Description", description = "Text description of Group ")
	@Size(max = 120, message = "The description must be less than {max} characters")
	private String description;

	public String getDescription() {
		JoinPoint point = Factory.makeJP(getDescriptionJp, this, this);
		// The advice result is an Object and is cast to String here; a null description comes back
		// as null.
		return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new OSGroup$AjcClosure5(new Object[] { this, point }), point);
	}

	public void setDescription(String description) {
		// No length is checked in this path; the 120-character limit exists only as the @Size
		// annotation on the field.
		JoinPoint point = Factory.makeJP(setDescriptionJp, this, this, description);
		EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(
				description, this, new OSGroup$AjcClosure7(new Object[] { this, description, point }),
				setDescriptionJp, point);
	}

	@Caption(displayName = "ManagesSecurity", description = "Flag indicating if the group is used to manage security. ")
	private boolean managesSecurity;

	/**
	 * Same pattern as getCanAccessAll, with the field read in getManagesSecurity_aroundBody8.
	 */
	public boolean getManagesSecurity() {
		JoinPoint point = Factory.makeJP(getManagesSecurityJp, this, this);
		return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new OSGroup$AjcClosure9(new Object[] { this, point }), point));
	}

	/**
	 * @param managessecurity a flag indicating if the group is used to manage
	 *         security system.
	 */
	public void setManagesSecurity(boolean managessecurity) {
		// Boxes the flag for the join point and the advice just as setCanAccessAll does, with the
		// write in setManagesSecurity_aroundBody10.
		JoinPoint point = Factory.makeJP(setManagesSecurityJp, this, this, Conversions.booleanObject(managessecurity));
		EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(
				Conversions.booleanObject(managessecurity), this, new OSGroup$AjcClosure11(
						new Object[] { this, Conversions.booleanObject(managessecurity), point }),
				setManagesSecurityJp, point);
	}

	@Caption(displayName = "ManagesWorkflow", description = "Flag indicating if the group is used to manage workflow. ")
	private boolean managesWorkflow;

	/**
	 * Same pattern again, with the field read in getManagesWorkflow_aroundBody12.
	 */
	public boolean getManagesWorkflow() {
		JoinPoint point = Factory.makeJP(getManagesWorkflowJp, this, this);
		return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new OSGroup$AjcClosure13(new Object[] { this, point }), point));
	}

	/**
	 * @param managesworkflow a flag indicating if the group is used to manage
	 *         workflow.
	 */
	public void setManagesWorkflow(boolean managesworkflow) {
		JoinPoint point = Factory.makeJP(setManagesWorkflowJp, this, this, Conversions.booleanObject(managesworkflow));
		EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(
				Conversions.booleanObject(managesworkflow), this, new OSGroup$AjcClosure15(
						new Object[] { this, Conversions.booleanObject(managesworkflow), point }),
				setManagesWorkflowJp, point);
	}

	@Caption(displayName = "UniqueID", description = "Unique ID of Group ")
	@PrivateData
	@Size(max = 36, message = "The uniqueID must be less than {max} characters")
	private String uniqueID;

	public String getUniqueID() {
		JoinPoint point = Factory.makeJP(getUniqueIDJp, this, this);
		// Cast to String like getDescription, with the read done in getUniqueID_aroundBody16.
		return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new OSGroup$AjcClosure17(new Object[] { this, point }), point);
	}

	/**
	 * @param uniqueid unique ID of Group
	 */
	private void setUniqueID(String uniqueid) {
		// The setter is private, so only code inside this class can call it, yet it still runs
		// through the same setter advice as the public properties.
		JoinPoint point = Factory.makeJP(setUniqueIDJp, this, this, uniqueid);
		EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(uniqueid,
				this, new OSGroup$AjcClosure19(new Object[] { this, uniqueid, point }), setUniqueIDJp, point);
	}

	/**
	 * Holds a TaEnum wrapper over GroupType rather than the plain enum; it stays null until
	 * setType is called, as the constructor never assigns it.
	 */
	@Caption(displayName = "Type", description = "Enum representing the Group Type. Possible values are Unknown, Group, Team, Department, Division, Company, Section, Operating Company, Role, Channel, Servicing Company, SA_Bundle ")
	private TaEnum<GroupType> type;

	public TaEnum<GroupType> getType() {
		JoinPoint point = Factory.makeJP(getTypeJp, this, this);
		// The cast to TaEnum<GroupType> is unchecked, since the type argument is not verified at
		// runtime.
		return (TaEnum<GroupType>) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new OSGroup$AjcClosure21(new Object[] { this, point }), point);
	}

	/**
	 * @param type - Enum representing the Group Type. Possible values are
	 *         Unknown, Group, Team, Department, Division, Company, Section,
	 *         Operating Company, Role, Channel, Servicing Company, SA_Bundle
	 */
	public void setType(TaEnum<GroupType> type) {
		JoinPoint point = Factory.makeJP(setTypeJp, this, this, type);
		EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(type, this,
				new OSGroup$AjcClosure23(new Object[] { this, type, point }), setTypeJp, point);
	}

	/**
	 * super() runs first, so the parent's construction has finished before any EntityAspect advice
	 * for this constructor is invoked.
	 */
	public OSGroup() {
		super();
		try {
			// One of the two before-advices runs, depending on whether construction happens inside
			// the control flow tracked by EntityAspect's counter 0.
			if (EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, constructorJp);
			}
			if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, constructorJp);
			}

			// Assigned straight to the field, bypassing setDescription and its advice.
			this.description = null;

			uniqueID = null;
			// Because uniqueID was just set to null, this test always passes, so each new OSGroup
			// gets a fresh random UUID in the 8-4-4-4-12 hex format, after which clearNull is
			// called with the field's name.
			if (uniqueID == null || uniqueID.equals("")) {
				uniqueID = UUID.randomUUID().toString();
				clearNull("uniqueID");
			}
		} finally {
			// Sitting in finally, the after-advice runs even if the before-advice or the UUID
			// setup throws, but only outside the counter-0 control flow, matching the second
			// before-advice.
			if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, constructorJp);
			}
		}
	}

	@Caption(description = "Returns true if Group has access to a specified action")
	public boolean accessToAction(String sA) {
		// Operations use a different around-advice from the property accessors, one that also
		// takes the static part; the check itself is accessToAction_aroundBody24.
		JoinPoint point = Factory.makeJP(accessToActionJp, this, this, sA);
		return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
				new OSGroup$AjcClosure25(new Object[] { this, sA, point }), accessToActionJp, point));
	}

	@Caption(description = "Add specified Group to this Group")
	public boolean addGroup(OSGroup oGroup) {
		// The before-advice receives the group being added, and the after-advice in finally runs
		// whether addRelationship returns or throws.
		JoinPoint point = Factory.makeJP(addGroupJp, this, this, oGroup);
		try {
			EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$10$700eaf97(oGroup, point);
			boolean retValue = false;
			if (logger.isEnabledFor(Level.INFO)) {
				// With INFO enabled this dereferences oGroup.getOid(), so a null argument throws
				// NullPointerException before any relationship is touched.
				logger.info("---> OSGroup.addGroup(" + oGroup.getOid().toString() + ")");
			}
			// relationship type for group members of a group
			TaEnum grouptype = com.brivelio.ta.bo.Factory.createEnumFullId(OSPrivilegeHolderLink.E_REL_GROUP_MEMBEROF);
			// addRelationship receives the full id of the enum built from E_REL_GROUP_MEMBEROF
			// together with false, and its boolean result is returned unchanged.
			retValue = addRelationship(oGroup, grouptype.getFullId(), false);
			return retValue;
		} finally {
			EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$11$700eaf97(oGroup, point);
		}
	}

	@Caption(description = "Deprecated.")
	private boolean addRole(OSRole oRole) {
		JoinPoint point = Factory.makeJP(addRoleJp, this, this, oRole);
		try {
			EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$10$700eaf97(oRole, point);
			boolean retValue = false;
			return retValue;
		} finally {
			EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$11$700eaf97(oRole, point);
		}
	}

	@Caption(description = "Add specified User to this Group")
	public boolean addUser(OSUser oUser) {
		// Same flow as addGroup, with the user as the advice argument.
		JoinPoint point = Factory.makeJP(addUserJp, this, this, oUser);
		try {
			EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$10$700eaf97(oUser, point);
			boolean retValue = false;
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("---> OSGroup.addUser(" + oUser.getOid().toString() + ")");
			}
			// relationship type for user members of a group
			TaEnum usertype = com.brivelio.ta.bo.Factory.createEnumFullId(OSPrivilegeHolderLink.E_REL_USER_MEMBEROF);
			// Uses the E_REL_USER_MEMBEROF relationship type in place of the group-membership
			// type.
			retValue = addRelationship(oUser, usertype.getFullId(), false);
			return retValue;
		} finally {
			EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$11$700eaf97(oUser, point);
		}
	}

	@Caption(description = "Deprecated.")
	public void cacheAllActions() {
		// The work is done in cacheAllActions_aroundBody26, which calls this public method again
		// on each parent group, so every parent also passes through the advice.
		JoinPoint point = Factory.makeJP(cacheAllActionsJp, this, this);
		EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
				new OSGroup$AjcClosure27(new Object[] { this, point }), cacheAllActionsJp, point);
	}

	@Caption(description = "Deprecated.")
	private String getLongName() {
		// Goes through the property-getter advice rather than the operation advice, with the
		// upward walk done in getLongName_aroundBody28.
		JoinPoint point = Factory.makeJP(getLongNameJp, this, this);
		return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new OSGroup$AjcClosure29(new Object[] { this, point }), point);
	}

	@Caption(description = "Returns list of groups that are members of this group.")
	public boolean getRelatedGroups(ListHolder Groups) {
		// The list is handed back through the ListHolder argument; the boolean only reports
		// completion.
		JoinPoint point = Factory.makeJP(getRelatedGroupsJp, this, this, Groups);
		return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
				new OSGroup$AjcClosure31(new Object[] { this, Groups, point }), getRelatedGroupsJp, point));
	}

	@Caption(description = "Remove specified Group from this Group")
	public void removeGroup(OSGroup oGroup) {
		JoinPoint point = Factory.makeJP(removeGroupJp, this, this, oGroup);
		try {
			EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$10$700eaf97(oGroup, point);
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("---> OSGroup.removeGroup(" + oGroup.getOid().toString() + ")");
			}
			// Unlike addGroup, this passes the E_REL_GROUP_MEMBEROF constant itself, not the full
			// id of an enum built from it, and nothing is returned to the caller.
			removeRelationship(oGroup, OSPrivilegeHolderLink.E_REL_GROUP_MEMBEROF, false);
		} finally {
			EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$11$700eaf97(oGroup, point);
		}
	}

	@Caption(description = "Deprecated.")
	private void removeRole(OSRole oRole) {
		JoinPoint point = Factory.makeJP(removeRoleJp, this, this, oRole);
		try {
			EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$10$700eaf97(oRole, point);
		} finally {
			EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$11$700eaf97(oRole, point);
		}
	}

	@Caption(description = "Remove specified User from Group")
	public void removeUser(OSUser oUser) {
		JoinPoint point = Factory.makeJP(removeUserJp, this, this, oUser);
		try {
			EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$10$700eaf97(oUser, point);
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("---> OSGroup.removeUser(" + oUser.getOid().toString() + ")");
			}
			// Mirrors removeGroup with the user-membership relationship type.
			removeRelationship(oUser, OSPrivilegeHolderLink.E_REL_USER_MEMBEROF, false);
		} finally {
			EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$11$700eaf97(oUser, point);
		}
	}

	@Caption(description = "Deprecated.")
	private boolean travContainedRoles(ListHolder pRoles) {
		boolean retValue = false;

		return retValue;
	}

	@Caption(description = "Returns users related to the this Group.")
	public boolean travContainedUsers(ListHolder pUsers) {
		// Returns false and leaves pUsers untouched when the group has no users, as traced in
		// travContainedUsers_aroundBody32.
		JoinPoint point = Factory.makeJP(travContainedUsersJp, this, this, pUsers);
		return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
				new OSGroup$AjcClosure33(new Object[] { this, pUsers, point }), travContainedUsersJp, point));
	}

	@Caption(description = "Deprecated.")
	private boolean travParentGroups(ListHolder pParentGroups) {
		boolean retValue = false;

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("---> OSGroup.TravParentGroups()");
		}

		// Runs the same getRelatedHolders(CLASSID, E_REL_GROUP_MEMBEROF, false) query as
		// getRelatedGroups, but without any EntityAspect advice, and returns true whatever the
		// list holds.
		pParentGroups.setValue(getRelatedHolders(CLASSID, OSPrivilegeHolderLink.E_REL_GROUP_MEMBEROF, false));
		retValue = true;
		return retValue;
	}

	// Method bodies invoked through the AspectJ around-advice closures.

	static final boolean getCanAccessAll_aroundBody0(OSGroup group, JoinPoint point) {
		// Each aroundBody method is static and takes the target group as its first parameter; the
		// JoinPoint parameter is passed through but not used in these bodies.
		return group.canAccessAll;
	}

	static final void setCanAccessAll_aroundBody2(OSGroup group, boolean canaccessall, JoinPoint point) {
		group.canAccessAll = canaccessall;
	}

	static final String getDescription_aroundBody4(OSGroup group, JoinPoint point) {
		return group.description;
	}

	static final void setDescription_aroundBody6(OSGroup group, String description, JoinPoint point) {
		group.description = description;
	}

	static final boolean getManagesSecurity_aroundBody8(OSGroup group, JoinPoint point) {
		return group.managesSecurity;
	}

	static final void setManagesSecurity_aroundBody10(OSGroup group, boolean managessecurity, JoinPoint point) {
		group.managesSecurity = managessecurity;
	}

	static final boolean getManagesWorkflow_aroundBody12(OSGroup group, JoinPoint point) {
		return group.managesWorkflow;
	}

	static final void setManagesWorkflow_aroundBody14(OSGroup group, boolean managesworkflow, JoinPoint point) {
		group.managesWorkflow = managesworkflow;
	}

	static final String getUniqueID_aroundBody16(OSGroup group, JoinPoint point) {
		return group.uniqueID;
	}

	static final void setUniqueID_aroundBody18(OSGroup group, String uniqueid, JoinPoint point) {
		// Stores the value with no length check, since the 36-character limit is only declared on
		// the field.
		group.uniqueID = uniqueid;
	}

	static final TaEnum getType_aroundBody20(OSGroup group, JoinPoint point) {
		return group.type;
	}

	static final void setType_aroundBody22(OSGroup group, TaEnum type, JoinPoint point) {
		group.type = type;
	}

	static final boolean accessToAction_aroundBody24(OSGroup group, String sA, JoinPoint point) {
		boolean retValue = false;
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("---> OSGroup.AccessToAction(" + sA + ")");
		}
		// Asks getLimits for limits on action sA of type O_BOOL, collecting them into a new empty
		// list.
		List res = group.getLimits(sA, "O_BOOL", new ArrayList());
		// Any non-empty result means access: one matching limit gives true, and none gives false.
		if (res.size() != 0) {
			// Clearing happens only after the size was checked, so it does not affect the result.
			res.clear();
			retValue = true;
		}
		return retValue;
	}

	static final void cacheAllActions_aroundBody26(OSGroup group, JoinPoint point) {
		// The map is created lazily and is not cleared here, so entries from an earlier call
		// remain, and a later put under the same action name replaces them.
		if (group.accessToActions == null) {
			group.accessToActions = new HashMap<>();
		}
		Iterator i = group.getLimits().iterator();
		while (i.hasNext()) {
			OSLimit limit = (OSLimit) i.next();
			// A limit with no secured action aborts the whole call with TaException, while entries
			// already put stay in the map.
			if (limit.getAction().size() == 0) {
				throw new TaException("No secured action for limit [" + limit.getOid() + "]");
			}
			// Only the first action of each limit is used, and its type must equal the limit's
			// type, or else TaException reports the group, the action name and the type.
			OSSecuredAction secAction = (OSSecuredAction) limit.getAction().get(0);
			if (!limit.getType().equals(secAction.getType())) {
				throw new TaException("You have tried to get a limit value for a Secured Action which supports a differnt type, OSGroup ["
						+ group.getOid() + "], action [" + secAction.getName() + "], type [" + secAction.getType()
						+ "]");
			}
			// The map is keyed by action name, so if two limits name the same action, the oid of
			// the one getLimits returns later wins.
			group.accessToActions.put(secAction.getName(), limit.getOid());
		}
		// parent groups cache their own actions as well
		List pParentGroups = group.getParentGroups();
		Iterator i1 = pParentGroups.iterator();
		while (i1.hasNext()) {
			OSGroup parentGroup = (OSGroup) i1.next();
			// Calls the public method, not the aroundBody, so each parent goes through the advice
			// and then caches its own parents in turn, climbing the whole ancestry.
			parentGroup.cacheAllActions();
		}
	}

	static final String getLongName_aroundBody28(OSGroup group, JoinPoint point) {
		String retValue = "";
		// The path starts as this group's own name, and parent names are prefixed on each pass.
		retValue = retValue + group.getName();
		Oid prev = group.getOid();
		int count = 0;
		// walk up the first parent of each group, prefixing its name
		do {
			// Each pass reloads a group by oid through Factory.create, including this group itself
			// on the first pass, instead of using the group object passed in.
			OSGroup prevParent = (OSGroup) com.brivelio.ta.bo.Factory.create(prev);
			List parent = prevParent.getParentGroups();
			count = parent.size();
			if (count > 0) {
				// Only the first parent is followed; when there are several, a warning is logged
				// with INFO enabled.
				if (count != 1 && logger.isEnabledFor(Level.INFO)) {
					logger.info("***WARNING! This group has more than one parent:\nmultiple parents are not supported\n");
				}
				retValue = "/" + retValue;
				// For Sales under EMEA under Corp, the passes give EMEA/Sales and then
				// Corp/EMEA/Sales, and the loop ends when Corp has no parents, which makes count
				// 0.
				retValue = ((OSGroup) parent.get(0)).getName() + retValue;
				prev = ((OSGroup) parent.get(0)).getOid();
			}
		} while (count != 0);
		return retValue;
	}

	static final boolean getRelatedGroups_aroundBody30(OSGroup group, ListHolder Groups, JoinPoint point) {
		boolean retValue = false;
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("---> OSGroup.GetRelatedGroups()");
		}
		// Returns true even when the list put into Groups is empty.
		Groups.setValue(group.getRelatedHolders(CLASSID, OSPrivilegeHolderLink.E_REL_GROUP_MEMBEROF, false));
		retValue = true;
		return retValue;
	}

	static final boolean travContainedUsers_aroundBody32(OSGroup group, ListHolder pUsers, JoinPoint point) {
		boolean retValue = false;
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("---> OSGroup.TravContainedUsers()");
		}
		// Looks up holders of class OSUser.CLASSID over the user-membership relationship.
		List users = group.getRelatedHolders(OSUser.CLASSID, OSPrivilegeHolderLink.E_REL_USER_MEMBEROF, false);
		// An empty result returns false and leaves pUsers unchanged, unlike getRelatedGroups,
		// which sets the holder and returns true in every case.
		if (users.size() > 0) {
			pUsers.setValue(users);
			retValue = true;
		}
		return retValue;
	}

	/**
	 * Each static part describes one join point and is built once during class initialization in
	 * ajc$preClinit, while the methods above add only the per-call object and arguments through
	 * Factory.makeJP.
	 */
	private static org.aspectj.lang.JoinPoint.StaticPart constructorJp;
	private static org.aspectj.lang.JoinPoint.StaticPart getCanAccessAllJp;
	private static org.aspectj.lang.JoinPoint.StaticPart setUniqueIDJp;
	private static org.aspectj.lang.JoinPoint.StaticPart getTypeJp;
	private static org.aspectj.lang.JoinPoint.StaticPart setTypeJp;
	private static org.aspectj.lang.JoinPoint.StaticPart accessToActionJp;
	private static org.aspectj.lang.JoinPoint.StaticPart addGroupJp;
	private static org.aspectj.lang.JoinPoint.StaticPart addRoleJp;
	private static org.aspectj.lang.JoinPoint.StaticPart addUserJp;
	private static org.aspectj.lang.JoinPoint.StaticPart cacheAllActionsJp;
	private static org.aspectj.lang.JoinPoint.StaticPart getLongNameJp;
	private static org.aspectj.lang.JoinPoint.StaticPart getRelatedGroupsJp;
	private static org.aspectj.lang.JoinPoint.StaticPart setCanAccessAllJp;
	private static org.aspectj.lang.JoinPoint.StaticPart removeGroupJp;
	private static org.aspectj.lang.JoinPoint.StaticPart removeRoleJp;
	private static org.aspectj.lang.JoinPoint.StaticPart removeUserJp;
	private static org.aspectj.lang.JoinPoint.StaticPart travContainedUsersJp;
	private static org.aspectj.lang.JoinPoint.StaticPart getDescriptionJp;
	private static org.aspectj.lang.JoinPoint.StaticPart setDescriptionJp;
	private static org.aspectj.lang.JoinPoint.StaticPart getManagesSecurityJp;
	private static org.aspectj.lang.JoinPoint.StaticPart setManagesSecurityJp;
	private static org.aspectj.lang.JoinPoint.StaticPart getManagesWorkflowJp;
	private static org.aspectj.lang.JoinPoint.StaticPart setManagesWorkflowJp;
	private static org.aspectj.lang.JoinPoint.StaticPart getUniqueIDJp;
	static {
		// A static initializer runs before any instance can exist, so every static part is set
		// before a method can build a join point from it.
		ajc$preClinit();
	}

	// The framework checks for this method to tell that the class is woven.
	private static void ajc$preClinit() {
		// The Factory is given the file name and class, and each makeSJP call pairs a join-point
		// kind with a signature made of modifier code, name, declaring type, parameter types,
		// parameter names, exception types and return type.
		Factory factory = new Factory("OSGroup.java", OSGroup.class);
		// The constructor signature lists no parameter types, names or exceptions, matching the
		// no-argument constructor.
		constructorJp = factory.makeSJP("constructor-execution",
				factory.makeConstructorSig("1", "com.brivelio.ta.security.bo.OSGroup", "", "", ""), 82);
		getCanAccessAllJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getCanAccessAll", "com.brivelio.ta.security.bo.OSGroup", "", "",
						"", "boolean"),
				128);
		setUniqueIDJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "setUniqueID", "com.brivelio.ta.security.bo.OSGroup",
						"java.lang.String", "uniqueid", "", "void"),
				191);
		getTypeJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getType", "com.brivelio.ta.security.bo.OSGroup", "", "", "",
						"com.brivelio.ta.kernel.TaEnum"),
				198);
		setTypeJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setType", "com.brivelio.ta.security.bo.OSGroup",
						"com.brivelio.ta.kernel.TaEnum", "type", "", "void"),
				205);
		accessToActionJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "accessToAction", "com.brivelio.ta.security.bo.OSGroup",
						"java.lang.String", "SA", "", "boolean"),
				211);
		addGroupJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "addGroup", "com.brivelio.ta.security.bo.OSGroup",
						"com.brivelio.ta.security.bo.OSGroup", "oGroup", "", "boolean"),
				232);
		addRoleJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "addRole", "com.brivelio.ta.security.bo.OSGroup",
						"com.brivelio.ta.security.bo.OSRole", "oRole", "", "boolean"),
				248);
		addUserJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "addUser", "com.brivelio.ta.security.bo.OSGroup",
						"com.brivelio.ta.security.bo.OSUser", "oUser", "", "boolean"),
				258);
		cacheAllActionsJp = factory
				.makeSJP("method-execution", factory.makeMethodSig("1", "cacheAllActions",
						"com.brivelio.ta.security.bo.OSGroup", "", "", "", "void"), 274);
		getLongNameJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getLongName", "com.brivelio.ta.security.bo.OSGroup", "", "",
						"", "java.lang.String"),
				310);
		getRelatedGroupsJp = factory
				.makeSJP("method-execution",
						factory.makeMethodSig("1", "getRelatedGroups", "com.brivelio.ta.security.bo.OSGroup",
								"com.brivelio.ta.util.ListHolder", "Groups", "", "boolean"),
						345);
		// Static parts are not assigned in declaration order, and each field only needs one
		// assignment before first use.
		setCanAccessAllJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setCanAccessAll", "com.brivelio.ta.security.bo.OSGroup",
						"boolean", "canaccessall", "", "void"),
				135);
		removeGroupJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "removeGroup", "com.brivelio.ta.security.bo.OSGroup",
						"com.brivelio.ta.security.bo.OSGroup", "oGroup", "", "void"),
				363);
		removeRoleJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "removeRole", "com.brivelio.ta.security.bo.OSGroup",
						"com.brivelio.ta.security.bo.OSRole", "oRole", "", "void"),
				377);
		removeUserJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "removeUser", "com.brivelio.ta.security.bo.OSGroup",
						"com.brivelio.ta.security.bo.OSUser", "oUser", "", "void"),
				383);
		travContainedUsersJp = factory
				.makeSJP("method-execution",
						factory.makeMethodSig("1", "travContainedUsers",
								"com.brivelio.ta.security.bo.OSGroup", "com.brivelio.ta.util.ListHolder",
								"pUsers", "", "boolean"),
						405);
		getDescriptionJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDescription", "com.brivelio.ta.security.bo.OSGroup", "", "",
						"", "java.lang.String"),
				142);
		setDescriptionJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setDescription", "com.brivelio.ta.security.bo.OSGroup",
						"java.lang.String", "description", "", "void"),
				149);
		getManagesSecurityJp = factory
				.makeSJP("method-execution", factory.makeMethodSig("1", "getManagesSecurity",
						"com.brivelio.ta.security.bo.OSGroup", "", "", "", "boolean"), 156);
		setManagesSecurityJp = factory
				.makeSJP("method-execution", factory.makeMethodSig("1", "setManagesSecurity",
						"com.brivelio.ta.security.bo.OSGroup", "boolean", "managessecurity", "", "void"),
						163);
		getManagesWorkflowJp = factory
				.makeSJP("method-execution", factory.makeMethodSig("1", "getManagesWorkflow",
						"com.brivelio.ta.security.bo.OSGroup", "", "", "", "boolean"), 170);
		setManagesWorkflowJp = factory
				.makeSJP("method-execution", factory.makeMethodSig("1", "setManagesWorkflow",
						"com.brivelio.ta.security.bo.OSGroup", "boolean", "managesworkflow", "", "void"),
						177);
		// This is the last assignment; a new advised method needs both its own field above and an
		// assignment in this method, or its makeJP call receives an unset static part.
		getUniqueIDJp = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getUniqueID", "com.brivelio.ta.security.bo.OSGroup", "", "",
						"", "java.lang.String"),
				184);
	}

}
