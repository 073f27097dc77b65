/*
 * Persistent security entity for a privilege holder: it keeps a name, a soft-delete flag, and
 * lists of links to other holders, limits and resources. Links to other holders are
 * OSPrivilegeHolderLink records with a from side, a to side and a relation type. addRelationship
 * creates them, getRelatedHolders queries them and removeRelationship deletes them, each through a
 * workspace. getLimits finds the limits for an action and type by checking two per-instance
 * caches, then this holder's own limits, then each parent group's getLimits recursively. Three
 * transient fields are filled lazily and shared across calls: the hit cache, the miss cache and
 * the parent-group oid list.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.ManyToMany;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

/**
 * The FKShortName value OSPVHOLD is the same prefix as the link columns (C_OSPVHOLD_From,
 * I_OSPVHOLD_To and so on) that the raw where clauses below spell out by hand.
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSPVHOLD")
@Published
@MetaData
@Caption(description = "Privilege Holder, Abstract base class for both OSUser, OSGroup, OSUserProfile, OSGroupProfile")
public class OSPrivilegeHolder extends com.brivelio.ta.bo.BusinessEntity {
	/**
	 * Separate logger under the stats name derived from this class name; the methods below log
	 * through the logger field instead.
	 */
	static final org.apache.log4j.Logger STATS = org.apache.log4j.Logger
			.getLogger(com.brivelio.ta.util.LogUtils
					.loggerNameStats(com.brivelio.ta.security.bo.OSPrivilegeHolder.class.getName()));
	/**
	 * Returned by getClassId. getParentGroups instead compares the oid's class id with
	 * OSUser.CLASSID, so subclasses are told apart by their own ids.
	 */
	public static final int CLASSID = 1023;
	/**
	 * Soft-delete flag: a deleted holder stays stored so that links and limits still pointing to
	 * it remain valid.
	 */
	@Caption(displayName = "IsDeleted", description = "When deleted, the PrivilegeHolder record is marked as deleted, but the record remains in the Database. This is to ensure referential integrity. ")
	private boolean isDeleted;
	/**
	 * Bean validation rejects names longer than 60 characters.
	 */
	@Caption(displayName = "Name", description = "Privilege Holder name ")
	@javax.validation.constraints.Size(max = 60, message = "The name must be less than {max} characters")
	private java.lang.String name;
	/**
	 * Links in which this holder is the from side, mapped by the link's fromHolder.
	 */
	@OneToMany(mappedBy = "fromHolder")
	@Caption(displayName = "from", description = "Links PrivilegeHolders to other Privilege Holders (Users to Groups, Groups to Groups, etc). ")
	private java.util.List<OSPrivilegeHolderLink> from;
	@ManyToMany
	@Caption(displayName = "limits", description = "Links Privilege Holders (Groups/Users) to Limits. ")
	private java.util.List<OSLimit> limits;
	@ManyToMany
	@Caption(displayName = "resources", description = "Deprecated. ")
	private java.util.List<OSExternalResource> resources;
	/**
	 * Links in which this holder is the to side, mapped by the link's toHolder.
	 */
	@OneToMany(mappedBy = "toHolder")
	@Caption(displayName = "to", description = "Links PrivilegeHolders to other Privilege Holders (Users to Groups, Groups to Groups, etc). ")
	private java.util.List<OSPrivilegeHolderLink> to;
	/**
	 * Hit cache: maps an action name to the Oid of the single highest-priority limit found for it,
	 * written by addToAccessCache.
	 */
	@Transient
	protected transient java.util.Map accessToActions;
	/**
	 * Miss cache: maps an action name to the one type string whose lookup found no limits.
	 */
	@Transient
	protected transient java.util.Map noAccessToActions;
	/**
	 * Oids of parent groups recorded on the first getParentGroups call and reused by later calls.
	 */
	@Transient
	transient java.util.List parentGroupsOids;
	@Transient
	static final long serialVersionUID = -6537928940168825801L;

	/**
	 * Every list and cache starts null, so the list getters return null until the field is
	 * assigned, and the caches are created on first write.
	 */
	public OSPrivilegeHolder() {
		super();
		this.name = null;
		this.from = null;
		this.limits = null;
		this.resources = null;
		this.to = null;
		this.accessToActions = null;
		this.noAccessToActions = null;
		this.parentGroupsOids = null;
	}

	public boolean getIsDeleted() {
		return this.isDeleted;
	}

	public void setIsDeleted(boolean isdeleted) {
		this.isDeleted = isdeleted;
	}

	public java.lang.String getName() {
		return this.name;
	}

	public void setName(java.lang.String name) {
		this.name = name;
	}

	/**
	 * Returns a Rel view bound to this holder and the field name rather than the raw list;
	 * removeRelationship detaches links through these views.
	 */
	@Deprecated
	public com.brivelio.ta.bo.Rel<com.brivelio.ta.security.bo.OSPrivilegeHolderLink> getFrom() {
		return com.brivelio.ta.bo.RelRef.create(this, "from");
	}

	public java.util.List<OSPrivilegeHolderLink> getFromList() {
		return this.from;
	}

	@Deprecated
	public com.brivelio.ta.bo.Rel<com.brivelio.ta.security.bo.OSLimit> getLimits() {
		return com.brivelio.ta.bo.RelRef.create(this, "limits");
	}

	public java.util.List<OSLimit> getLimitsList() {
		return this.limits;
	}

	@Deprecated
	public com.brivelio.ta.bo.Rel<com.brivelio.ta.security.bo.OSExternalResource> getResources() {
		return com.brivelio.ta.bo.RelRef.create(this, "resources");
	}

	public java.util.List<OSExternalResource> getResourcesList() {
		return this.resources;
	}

	@Deprecated
	public com.brivelio.ta.bo.Rel<com.brivelio.ta.security.bo.OSPrivilegeHolderLink> getTo() {
		return com.brivelio.ta.bo.RelRef.create(this, "to");
	}

	public java.util.List<OSPrivilegeHolderLink> getToList() {
		return this.to;
	}

	@Caption(description = "Deprecated.")
	private boolean addExternalResource(long C_ExternalClass, long I_ExternalClass, long relType, String cDescr) {
		return false;
	}

	/**
	 * Creates and commits one link whose from and to sides depend on bFromObject. If the
	 * persistence layer throws LockFailException, it is rethrown as TaException with the same key;
	 * any other exception propagates unchanged. When no exception is thrown, the method returns
	 * true.
	 */
	@Caption(description = "Add link to Privilege Holder based on type of rel and was side of the rel the Privilege Holder is on. ")
	public boolean addRelationship(OSPrivilegeHolder oHolder, long relType, boolean bFromObject) {
		boolean retValue = false;
		if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
			logger.info("---> OSPrivilegeHolder.AddRelationship(\noHolder: " + oHolder.getOid().toString()
					+ ", relType: " + relType + ", bFromObject: " + bFromObject + " )");
		}
		retValue = true;
		com.brivelio.ta.security.bo.OSPrivilegeHolderLink link1 = (com.brivelio.ta.security.bo.OSPrivilegeHolderLink) com.brivelio.ta.bo.Factory
				.create(OSPrivilegeHolderLink.CLASSID);
		// relType is a full enum id, turned into the TaEnum that the link stores.
		com.brivelio.ta.kernel.TaEnum relEnumType = com.brivelio.ta.bo.Factory.createEnumFullId(relType);
		link1.setRelType(relEnumType);
		// True puts this holder on the from side and oHolder on the to side; false reverses them.
		// For example, setDefaultGroup passes false, so the group is from and this holder is to.
		if (bFromObject == true) {
			// The link receives the entity that Factory.create returns for this holder's oid, not
			// this instance itself.
			com.brivelio.ta.bo.TaBusinessEntity me = com.brivelio.ta.bo.Factory.create(this.getOid());
			link1.getFromHolder().add((OSPrivilegeHolder) me);
			link1.getToHolder().add(oHolder);
		} else {
			link1.getFromHolder().add(oHolder);
			com.brivelio.ta.bo.TaBusinessEntity me = com.brivelio.ta.bo.Factory.create(this.getOid());
			link1.getToHolder().add((OSPrivilegeHolder) me);
		}
		// If this holder already belongs to a workspace, a savepoint on that workspace is used;
		// otherwise a new workspace is created for the save and commit.
		com.brivelio.ta.persistence.Workspace ws = (BusinessEntityInternal.getCurrentWorkspace(this) == null)
				? com.brivelio.ta.bo.Factory.createWorkspace()
				: BusinessEntityInternal.getCurrentWorkspace(this).setSavepoint();
		try {
			ws.save(link1);
			ws.commit();
			retValue = true;
		} catch (com.brivelio.ta.persistence.resources.LockFailException oe) {
			throw new com.brivelio.ta.kernel.TaException(oe, oe.getKey());
		}
		return retValue;
	}

	@Caption(description = "Deprecated.")
	private boolean getExternalResources(long C_ExternalClassId, long relType,
			com.brivelio.ta.util.ListHolder oExternalResources) {
		return false;
	}

	/**
	 * Delegates to getRelatedHolders, using bFromObject as the traversal direction, and passes the
	 * list back through the ListHolder out-parameter; the boolean result is true whenever no
	 * exception occurs.
	 */
	@Caption(description = "Get Privilege Holder links to this Privilege Holder, based on which type and side of relationship.")
	public boolean getRelationships(long C_RelClass, long relType, boolean bFromObject,
			com.brivelio.ta.util.ListHolder oRelatedHolders) {
		boolean retValue = false;
		if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
			logger.info("---> OSPrivilegeHolder.GetRelationships(\nC_RelClass: " + C_RelClass + ", relType: " + relType
					+ ", bFromObject: " + bFromObject + " )");
		}
		oRelatedHolders.setValue(this.getRelatedHolders(C_RelClass, relType, bFromObject));
		retValue = true;
		return retValue;
	}

	@Caption(description = "Deprecated.")
	private boolean removeExternalResource(long C_ExternalClass, long I_ExternalClass, long relType) {
		return false;
	}

	/**
	 * Deletes the first stored link that matches both holders, the side of this holder and
	 * relType. For example, with this oid (1023, 7), oHolder oid (c, 3) and bFromObject true, the
	 * filter is C_OSPVHOLD_From = 1023 AND I_OSPVHOLD_From = 7 AND C_OSPVHOLD_To = c AND
	 * I_OSPVHOLD_To = 3 AND RELTYPE = relType.
	 */
	@Caption(description = "Remove Privilege Holder link to this Privilege Holder based on type and side of relationship.")
	public void removeRelationship(OSPrivilegeHolder oHolder, long relType, boolean bFromObject) {
		if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
			StringBuffer msg = new StringBuffer();
			msg.append("---> OSPrivilegeHolder.RemoveRelationship(\noHolder: ");
			msg.append(oHolder.getOid().toString());
			msg.append(", relType: ");
			msg.append(relType);
			msg.append(", bFromObject: ");
			msg.append(bFromObject);
			msg.append(" )");
			logger.info(msg.toString());
		}
		// Unlike addRelationship, this always uses a fresh workspace, whatever workspace this
		// holder is attached to.
		com.brivelio.ta.persistence.Workspace ws = com.brivelio.ta.bo.Factory.createWorkspace();
		try {
			StringBuffer sWhere = new StringBuffer();
			if (bFromObject) {
				sWhere.append("C_OSPVHOLD_From = ");
				sWhere.append(this.getOid().getClassId());
				sWhere.append(" AND I_OSPVHOLD_From = ");
				sWhere.append(this.getOid().getIndexId());
				sWhere.append(" AND C_OSPVHOLD_To = ");
				sWhere.append(oHolder.getOid().getClassId());
				sWhere.append(" AND I_OSPVHOLD_To = ");
				sWhere.append(oHolder.getOid().getIndexId());
			} else {
				sWhere.append("C_OSPVHOLD_To = ");
				sWhere.append(this.getOid().getClassId());
				sWhere.append(" AND I_OSPVHOLD_To = ");
				sWhere.append(this.getOid().getIndexId());
				sWhere.append(" AND C_OSPVHOLD_From = ");
				sWhere.append(oHolder.getOid().getClassId());
				sWhere.append(" AND I_OSPVHOLD_From = ");
				sWhere.append(oHolder.getOid().getIndexId());
			}
			sWhere.append(" AND RELTYPE = ");
			sWhere.append(relType);
			com.brivelio.ta.persistence.Query qry = com.brivelio.ta.bo.Factory.createQuery(OSPrivilegeHolderLink.CLASSID, "t0");
			qry.addWhere(sWhere.toString());
			// The lookup runs through the static Workspace.query, not ws; when nothing matches,
			// the method returns before taking any lock.
			java.util.List links = com.brivelio.ta.persistence.Workspace.query(qry);
			if (links.size() == 0)
				return;
			// This message is logged for any non-empty result, including a single match. Only the
			// first link is removed, and any other matching links are left in place.
			if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
				logger.info("Warning [RemoveRelationship]: there are" + links.size() + " entries for reltype " + relType
						+ " but expected only one -> taking the first");
			}
			OSPrivilegeHolderLink phlinks = (OSPrivilegeHolderLink) links.get(0);
			// Both holders and the link are locked and the locks committed before anything
			// changes, so a LockFailException leaves nothing modified and is handled by the
			// rollback below.
			ws.lock(oHolder);
			ws.lock(this);
			ws.lock(phlinks);
			ws.commitLocks();
			// now ready to break link
			if (bFromObject) {
				this.getFrom().remove(phlinks);
				oHolder.getTo().remove(phlinks);
			} else {
				this.getTo().remove(phlinks);
				oHolder.getFrom().remove(phlinks);
			}
			ws.save(oHolder);
			ws.save(this);
			ws.delete(phlinks);
			ws.commit();
		} catch (com.brivelio.ta.persistence.resources.LockFailException le) {
			ws.rollback();
			throw new com.brivelio.ta.kernel.TaException(le, le.getKey());
		} catch (com.brivelio.ta.kernel.TaException tae) {
			ws.rollback();
			throw tae;
		} catch (Exception oe) {
			if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
				logger.info("Exception", oe);
			}
			ws.rollback();
			throw new com.brivelio.ta.kernel.TaException(oe, oe.getMessage());
		}
	}

	/**
	 * The constant is turned into an enum and back to its full id before use. Passing false makes
	 * the group the from side, which is the orientation getDefaultGroup reads.
	 */
	@Caption(description = "Add specified Default Group to this Privilege Holder")
	public boolean setDefaultGroup(OSGroup oGroup) {
		boolean retValue = false;
		com.brivelio.ta.kernel.TaEnum grouptype = com.brivelio.ta.bo.Factory.createEnumFullId(OSPrivilegeHolderLink.E_REL_DEFAULT_GROUP);
		retValue = this.addRelationship(oGroup, grouptype.getFullId(), false);
		return retValue;
	}

	/**
	 * Reads links of type E_REL_DEFAULT_GROUP whose to side is this holder and whose from side has
	 * class OSGroup.CLASSID. It returns null when there are none. More than one raises
	 * SEC_MORE_THAN_ONE_DEFAULT_GROUP with the count and this oid, and a non-OSGroup entry raises
	 * SEC_DEFAULT_GROUP_WRONG_TYPE.
	 */
	@Caption(description = "Get specified Default Group for this OSPrivilegeHolder")
	public OSGroup getDefaultGroup() {
		OSGroup retValue = null;
		com.brivelio.ta.util.ListHolder lstHolder = new com.brivelio.ta.util.ListHolder();
		this.getRelationships(OSGroup.CLASSID, OSPrivilegeHolderLink.E_REL_DEFAULT_GROUP, false, lstHolder);
		java.util.List olst = lstHolder.getValue();
		if (lstHolder.getValue().size() > 0) {
			if (lstHolder.getValue().size() > 1) {
				java.lang.Object info[] = {new Integer(lstHolder.getValue().size()), this.getOid()};
				throw new com.brivelio.ta.kernel.TaException(new com.brivelio.ta.util.LocalizedMessage(
						"SEC_MORE_THAN_ONE_DEFAULT_GROUP", info));
			}
			if (lstHolder.getValue().get(0) instanceof OSGroup) {
				retValue = (OSGroup) lstHolder.getValue().get(0);
			} else {
				java.lang.Object info[] = {lstHolder.getValue().getClass(), this.getOid()};
				throw new com.brivelio.ta.kernel.TaException(new com.brivelio.ta.util.LocalizedMessage(
						"SEC_DEFAULT_GROUP_WRONG_TYPE", info));
			}
		}
		return retValue;
	}

	@Caption(description = "Remove specified Default Group from this OSPrivilegeHolder")
	public void removeDefaultGroup(OSGroup oGroup) {
		this.removeRelationship(oGroup, OSPrivilegeHolderLink.E_REL_DEFAULT_GROUP, false);
	}

	@Override
	public int getClassId() {
		return CLASSID;
	}

	/**
	 * With travRelForwards true, this holder is matched on the from side and the to holders are
	 * returned; with false, the sides are swapped. A relClassId of 0 drops the class filter on the
	 * other side. For example, getParentGroups for a user filters C_OSPVHOLD_From = its class,
	 * I_OSPVHOLD_From = its index, C_OSPVHOLD_To = OSGroup.CLASSID and RELTYPE =
	 * E_REL_USER_MEMBEROF.
	 */
	protected java.util.List getRelatedHolders(long relClassId, long typeFullId, boolean travRelForwards)
			throws com.brivelio.ta.kernel.TaException {
		if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
			logger.info("-->getRelatedHolders(relClassId = " + relClassId + ", typeFullId = " + typeFullId
					+ ", travRelForwards = " + travRelForwards + ") - OSPrivilegeHolder oid = " + this.getOid());
		}
		java.util.List holders = new java.util.ArrayList();
		StringBuffer where = new StringBuffer();
		if (travRelForwards) {
			where.append("C_OSPVHOLD_From = ");
			where.append(this.getOid().getClassId());
			where.append(" AND I_OSPVHOLD_From = ");
			where.append(this.getOid().getIndexId());
			if (relClassId != 0) {
				where.append(" AND C_OSPVHOLD_To = ");
				where.append(relClassId);
			}
		} else {
			where.append("C_OSPVHOLD_To = ");
			where.append(this.getOid().getClassId());
			where.append(" AND I_OSPVHOLD_To = ");
			where.append(this.getOid().getIndexId());
			if (relClassId != 0) {
				where.append(" AND C_OSPVHOLD_From = ");
				where.append(relClassId);
			}
		}
		where.append(" AND RELTYPE = ");
		where.append(typeFullId);
		com.brivelio.ta.persistence.Query qry = com.brivelio.ta.bo.Factory.createQuery(OSPrivilegeHolderLink.CLASSID, "t0");
		qry.addWhere(where.toString());
		if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
			logger.info("->getRelatedHolders() query - " + qry);
		}
		java.util.List links = com.brivelio.ta.persistence.Workspace.query(qry);
		// A null query result gives an empty list, so callers receive a non-null list on this
		// path.
		if (links == null) {
			return holders;
		}
		for (java.util.Iterator i = links.iterator(); i.hasNext();) {
			OSPrivilegeHolderLink link = (OSPrivilegeHolderLink) i.next();
			com.brivelio.ta.bo.TaBusinessEntity boe = null;
			if (travRelForwards) {
				// Only the first entity on the other side is taken; addRelationship puts exactly
				// one holder on each side.
				boe = (com.brivelio.ta.bo.TaBusinessEntity) link.getToHolder().get(0);
			} else {
				boe = (com.brivelio.ta.bo.TaBusinessEntity) link.getFromHolder().get(0);
			}
			// fill attributes; all attributes are filled
			com.brivelio.ta.persistence.Workspace.read(boe);
			holders.add(boe);
		}
		return holders;
	}

	@Caption(description = "This is a common helper function shared between OSUser and OSGroup. Ref: ER-892 'More efficient way of fetching OSLimits and OSSecuredActions' ")
	protected java.util.List getLimitsCommon(java.lang.String action, java.lang.String type) {
		java.util.List limits = new java.util.ArrayList();
		com.brivelio.ta.persistence.Query relQuery = com.brivelio.ta.bo.Factory.createQuery((com.brivelio.ta.bo.BusinessEntity)this, "limits", "myLimits");
		relQuery.addWhere("myLimits.Type", com.brivelio.ta.persistence.Query.EQUAL, type);
		relQuery.addRelJoin("myLimits", OSLimit.CLASSID, "action", "mySecuredAction");
		relQuery.addWhere("mySecuredAction.Name", com.brivelio.ta.persistence.Query.EQUAL, action);
		java.util.List resLimits = com.brivelio.ta.persistence.Workspace.query(relQuery);
		int size = resLimits.size();
		for (int i = 0; i < size; i++) {
			OSLimit limit = (OSLimit) resLimits.get(i);
			OSSecuredAction sa = limit.getAction().get(0);
			if (sa.getType().equals(type) == true) {
				limits.add(limit);
			} else {
				java.lang.String limitData = "limit: oid=" + limit.getOid() + ", type=" + limit.getType() + ", value="
						+ limit.getValue() + ".";
				java.lang.String saData = "sa: oid=" + sa.getOid() + ", type=" + sa.getType() + ", name="
						+ sa.getName() + ".";
				java.lang.Object data[] = {limitData, saData};
				com.brivelio.ta.util.LocalizedMessage lm = new com.brivelio.ta.util.LocalizedMessage(
						"SEC_LIMIT_SA_DIFF_TYPE", data);
				throw new com.brivelio.ta.kernel.TaException(lm);
			}
		}
		return limits;
	}

	/**
	 * Lookup order: hit cache, then miss cache (which returns null), then own limits, then parent
	 * groups in turn. An O_BOOL result holding a single limit is returned at once, whether it
	 * comes from this holder or a parent. Otherwise parent limits are appended to this holder's
	 * limits. An empty total goes into the miss cache, and a non-empty one puts its best limit
	 * into the hit cache.
	 */
	public java.util.List getLimits(java.lang.String action, java.lang.String type, java.util.ArrayList groupList)
			throws com.brivelio.ta.kernel.TaException {
		if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
			logger.info("---> OSGroup.getLimits(action = " + action + ", type = " + type + "), OSGroup - "
					+ this.getOid());
		}
		java.util.List limits = null;
		// lookup cache - if found then return it
		limits = this.checkAccessCache(action, type);
		if (limits != null) {
			return limits;
		}
		// Is there any record that we recently looked for that has no access to
		// this action?
		if (this.checkNoAccessCache(action, type) == true) {
			return null;
		}
		limits = this.getLimitsCommon(action, type);
		// check if a limit of type Boolean was returned which is always
		// priority
		if (this.limitListContainsBooleanLimit(limits, action, type) == true) {
			return limits;
		}
		// traverse parent Group objects
		groupList.add(this.getOid());
		// The cast holds because getParentGroups builds an ArrayList on both of its branches.
		java.util.ArrayList parentGroups = (java.util.ArrayList) this.getParentGroups();
		for (java.util.Iterator i = parentGroups.iterator(); i.hasNext();) {
			OSGroup parentGroup = (OSGroup) i.next();
			// check if the current parentGroup is one of the groups in the chain of
			// recursion for this getLimit() call, this means L-Group is linked to itself
			if (groupList.contains(parentGroup.getOid()) == true) {
				com.brivelio.ta.util.LocalizedMessage lm;
				java.lang.Object data = parentGroup.getOid();
				lm = new com.brivelio.ta.util.LocalizedMessage("SEC_OSGROUP_LINKED_TO_ITSELF", data);
				throw new com.brivelio.ta.kernel.TaException(lm);
			}
			java.util.List parentLimits = parentGroup.getLimits(action, type, groupList);
			// Trims the path back to this holder after each parent returns, so a later sibling
			// parent sees only real ancestors. In the example, U trims [U,G1,G2] back to [U]
			// before visiting its next parent.
			int index = groupList.indexOf(this.getOid());
			for (int j = (groupList.size() - 1); j > index; j--) {
				groupList.remove(j);
			}
			// Check if a limit of type Boolean was returned which is always
			// priority
			if (this.limitListContainsBooleanLimit(parentLimits, action, type) == true) {
				return parentLimits;
			}
			// append parent limits to the end of limits
			if (parentLimits != null) {
				limits.addAll(parentLimits);
			}
		}
		if ((limits == null) || (limits.size() == 0)) {
			this.addToNoAccessCache(action, type);
		} else {
			this.addToAccessCache(action, limits);
		}
		return limits;
	}

	/**
	 * The hit cache keeps one limit oid per action. The limit is rebuilt with Factory.create and
	 * returned as a one-element list only if its type equals the requested type. For example, an
	 * action cached with an O_BOOL limit but queried with another type returns null, which leads
	 * getLimits into a fresh query.
	 */
	@Caption(description = "Returns OSLimit List for specified secured action and type, or null if none found in accessToActions cache. ")
	protected java.util.List checkAccessCache(java.lang.String action, java.lang.String type) throws com.brivelio.ta.kernel.TaException {
		java.util.List limits = null;
		// lookup cache - if found then return it (caching 0 or 1 objects only)
		if (this.accessToActions == null)
			return limits;
		com.brivelio.ta.bo.Oid limitOid = (com.brivelio.ta.bo.Oid) this.accessToActions.get(action);
		if (limitOid != null) {
			OSLimit limit = (OSLimit) com.brivelio.ta.bo.Factory.create(limitOid);
			if (limit.getType().equals(type) == true) {
				limits = new java.util.ArrayList();
				limits.add(limit);
			}
		}
		return limits;
	}

	/**
	 * The miss cache is keyed by action alone, so it answers true only for the last type recorded
	 * for that action.
	 */
	@Caption(description = "Returns true if specified secured action and type is found in noAccessToActions cache")
	protected boolean checkNoAccessCache(java.lang.String action, java.lang.String type) {
		if (this.noAccessToActions == null) {
			return false;
		}
		java.lang.String valType = (java.lang.String) this.noAccessToActions.get(action);
		if (valType == null) {
			return false;
		}
		return (valType.equals(type) == true);
	}

	@Caption(description = "Add to accessToActions cache Oid of limit which User has access to.")
	protected void addToAccessCache(java.lang.String action, java.util.List limits) {
		com.brivelio.ta.security.bo.OSLimit foundLimit;
		com.brivelio.ta.security.bo.OSLimit limit;
		// find limit with highest priority
		if (this.accessToActions == null) {
			this.accessToActions = new java.util.HashMap();
		}
		if ((limits == null) || (limits.size() == 0)) {
			return;
		}
		foundLimit = null;
		for (java.util.Iterator i = limits.iterator(); i.hasNext();) {
			limit = (com.brivelio.ta.security.bo.OSLimit) i.next();
			if (foundLimit == null) {
				foundLimit = limit;
			} else if (foundLimit.compareTo(limit) < 0) {
				foundLimit = limit;
			}
		}
		this.accessToActions.put(action, foundLimit.getOid());
	}

	@Caption(description = "Add to noAccessToActions cache")
	protected void addToNoAccessCache(java.lang.String action, java.lang.String type) {
		if (this.noAccessToActions == null) {
			this.noAccessToActions = new java.util.HashMap();
		}
		this.noAccessToActions.put(action, type);
	}

	@Caption(description = "Returns parent groups")
	public java.util.List getParentGroups() throws com.brivelio.ta.kernel.TaException {
		if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
			logger.info("---> OSGroup.getParentGroups(), OSGroup - " + this.getOid());
		}
		java.util.List parentGroups = null;
		if (this.parentGroupsOids == null) {
			if (this.getOid().getClassId() == OSUser.CLASSID) {
				parentGroups = this.getRelatedHolders(OSGroup.CLASSID, OSPrivilegeHolderLink.E_REL_USER_MEMBEROF, true);
			} else {
				parentGroups = this.getRelatedHolders(OSGroup.CLASSID, OSPrivilegeHolderLink.E_REL_GROUP_MEMBEROF, true);
			}
			this.parentGroupsOids = new java.util.ArrayList();
			for (java.util.Iterator i = parentGroups.iterator(); i.hasNext();) {
				OSPrivilegeHolder holder = (OSPrivilegeHolder) i.next();
				this.parentGroupsOids.add(holder.getOid());
			}
		} else {
			parentGroups = new java.util.ArrayList();
			for (java.util.Iterator i = this.parentGroupsOids.iterator(); i.hasNext();) {
				com.brivelio.ta.bo.Oid holderOid = (com.brivelio.ta.bo.Oid) i.next();
				// found a parentGroup
				parentGroups.add(com.brivelio.ta.bo.Factory.create(holderOid));
			}
		}
		return parentGroups;
	}

	@Caption(description = "Check whether limit list has one limit, and it is of type Boolean")
	private boolean limitListContainsBooleanLimit(java.util.List limits, java.lang.String action, java.lang.String type) {
		boolean containsBoolean = false;
		if ("O_BOOL".equals(type) && (limits != null) && (limits.size() == 1)) {
			this.addToAccessCache(action, limits);
			containsBoolean = true;
		}
		return containsBoolean;
	}

	/**
	 * Mutates the raw limits list directly, bypassing the Rel view that getLimits returns.
	 */
	protected boolean addLimits(OSLimit limits) {
		return this.limits.add(limits);
	}

	protected boolean removeLimits(OSLimit limits) {
		return this.limits.remove(limits);
	}

	protected boolean addResources(OSExternalResource resources) {
		return this.resources.add(resources);
	}

	protected boolean removeResources(OSExternalResource resources) {
		return this.resources.remove(resources);
	}

}
