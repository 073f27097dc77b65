/*
 * Answers partition questions for the current request context and builds the SQL filter that
 * limits partitioned reads. Per-context state lives in a PartitionInfo held on the current
 * TaContext. getPartitionInfo creates it on first use from an SQL query over the current user's
 * security groups. setActivePartition then changes the active partition and read-restricted flag,
 * refreshing business entities when partitioning is enabled and the partition changes or reads
 * become newly restricted. Partitions are resolved by ID through a static ID-to-Oid cache, and one
 * is created when none exists. getPartitionedWhere combines the active partition with
 * PartitionAliases into a column IN (...) clause.
 */
package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.BusinessEntityRefresher;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.security.TAAuthorisation;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.security.bo.OSPartition;
import com.brivelio.ta.security.bo.OSPrivilegeHolderLink;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.security.vo.TAPartition;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class PartitionFacade {

    /**
     * Database partition ID to indicate shared data is owned by the system
     */
    public static final int SHARED_PARTITION = 0;

    private static final Logger LOG = Logger.getLogger(PartitionFacade.class);

    /**
     * Returns the flag read at class initialisation and writes an info log entry on each call.
     */
    public static boolean isPartitioningEnabled() {
        if (LOG.isInfoEnabled()) {
            LOG.info("<<isPartitioningEnabled(), return=" + PARTITIONING_ENABLED);
        }
        return PARTITIONING_ENABLED;
    }

    /**
     * Read once from the ModelPartitioning/Enabled property, defaulting to false, so later changes
     * to the property are not seen by this class.
     */
    private static final boolean PARTITIONING_ENABLED = ApplicationPropertyReader.getReader()
            .getBoolean("ModelPartitioning", "Enabled", false);

    public static List<OSPartition> getAllPartitions() {
        Query<OSPartition> qry = Factory.createQuery(OSPartition.class, "PRTN");
        List<OSPartition> partitions = Workspace.query(qry);
        if (LOG.isInfoEnabled()) {
            LOG.info("<<getAllPartitions(), return=" + partitions);
        }
        return partitions;
    }

    public static List<OSPartition> getAllPartitions(boolean enabledPartitions) {
        Query<OSPartition> qry = Factory.createQuery(OSPartition.class, "PRTN");
        // Filters on the ENABLED column by the given flag.
        qry.addWhere("ENABLED", 0, enabledPartitions);
        List<OSPartition> partitions = Workspace.query(qry);
        if (LOG.isInfoEnabled()) {
            LOG.info("<<getAllPartitions(enabledPartitions =" + enabledPartitions + "), return=" + partitions);
        }
        return partitions;
    }

    /**
     * The first call in a context builds its PartitionInfo, which runs the user group query and
     * can throw TaException.
     */
    public static boolean areReadsRestricted() {
        PartitionInfo partitionInfo = getPartitionInfo();
        boolean readRestricted = partitionInfo.isReadRestricted();
        if (LOG.isInfoEnabled()) {
            LOG.info("<<areReadsRestricted(), return=" + readRestricted);
        }
        return readRestricted;
    }

    public static boolean canAccessAll() {
        PartitionInfo partitionInfo = getPartitionInfo();
        boolean accessAll = partitionInfo.isAccessAll();
        if (LOG.isInfoEnabled()) {
            LOG.info("<<canAccessAll(), return=" + accessAll);
        }
        return accessAll;
    }

    /**
     * Queries the given user's groups directly and leaves the current context's PartitionInfo
     * untouched.
     */
    public static boolean canUserAccessAll(OSUser user) {
        if (LOG.isInfoEnabled()) {
            LOG.info(">>canUserAccessAll(), user=" + user);
        }
        PartitionInfo partitionInfo = getPartitionInfoForUser(user);
        boolean accessAll = partitionInfo.isAccessAll();
        if (LOG.isInfoEnabled()) {
            LOG.info("<<canUserAccessAll(), return=" + accessAll);
        }
        return accessAll;
    }

    public static OSPartition getDefaultPartition() {
        PartitionInfo partitionInfo = getPartitionInfo();
        int partitionID = partitionInfo.getDefaultPartitionID();
        OSPartition partition = getPartitionFromID(partitionID);
        if (LOG.isInfoEnabled()) {
            LOG.info("<<getDefaultPartition(), return=" + partition);
        }
        return partition;
    }

    public static OSPartition getActivePartition() {
        int partitionID = getActivePartitionID();
        OSPartition partition = getPartitionFromID(partitionID);
        if (LOG.isInfoEnabled()) {
            LOG.info("<<getActivePartition(), return=" + partition);
        }
        return partition;
    }

    /**
     * Keeps the context's current read restriction and changes only the partition.
     */
    public static void setActivePartition(OSPartition partition) {
        setActivePartition(partition, areReadsRestricted());
    }

    public static int getActivePartitionID() {

        // With partitioning disabled, this returns the shared partition without building context
        // state, so no user query runs.
        if (!isPartitioningEnabled()) {
            return SHARED_PARTITION;
        }

        PartitionInfo partitionInfo = getPartitionInfo();
        int partitionID = partitionInfo.getActivePartitionID();
        if (LOG.isInfoEnabled()) {
            LOG.info("<<getActivePartitionID(), return=" + partitionID);
        }
        return partitionID;
    }

    public static void setActivePartition(OSPartition partition, boolean restrictReads) {
        if (LOG.isInfoEnabled()) {
            LOG.info(">>setActivePartition(), partition=" + partition + ", restrictReads=" + restrictReads);
        }
        setActivePartitionInternal(partition, restrictReads, false);
    }


    /**
     * Same as setActivePartition, but refreshes entities with the two-flag refresh overload.
     */
    public static void setActivePartitionInternalBatch(OSPartition partition, boolean restrictReads) {
        if (LOG.isInfoEnabled()) {
            LOG.info(">>setActivePartitionInternalBatch(), partition=" + partition + ", restrictReads=" + restrictReads);
        }
        setActivePartitionInternal(partition, restrictReads, true);
    }
    private static void setActivePartitionInternal(OSPartition partition, boolean restrictReads, boolean executingFromBatch) {
        if (LOG.isInfoEnabled()) {
            LOG.info(">>setActivePartitionInternal(), partition=" + partition + ", restrictReads=" + restrictReads
                    + ", executingFromBatch=" + executingFromBatch);
        }
        PartitionInfo partitionInfo = getPartitionInfo();
        // A refresh happens only on an actual switch of partition or when restriction is newly
        // turned on. For example, with active partition 3 and reads unrestricted, setting 3 with
        // restrictReads true refreshes, while setting 3 with false does not.
        if (PartitionFacade.isPartitioningEnabled() &&
                ((partition.getId() != partitionInfo.getActivePartitionID()) ||
                        (restrictReads && !partitionInfo.isReadRestricted()))) {
            if (executingFromBatch) {
                BusinessEntityRefresher.refresh(false, false);
            } else {
                BusinessEntityRefresher.refresh(false);
            }
        }
        // The state is stored even when partitioning is disabled, and partition must be non-null
        // because its ID is always read.
        partitionInfo.setActivePartitionID(partition.getId());
        partitionInfo.setReadRestricted(restrictReads);
    }

    public static void setReadRestricted(boolean restrictReads) {
        // Re-applies the current active partition with the new flag, so the same refresh rule
        // applies.
        setActivePartition(getActivePartition(), restrictReads);
    }

    /**
     * Restores the active partition and read restricted configuration of the current context to their defaults
     */
    public static void resetToDefault() {
        if (LOG.isInfoEnabled()) {
            LOG.info(">>resetToDefault()");
        }
        // getPartitionInfo builds the context info if it is missing, which runs the user group
        // query.
        PartitionInfo partitionInfo = getPartitionInfo();
        if (partitionInfo != null) {
            partitionInfo.resetToDefault();
        }
    }

    public static OSPartition getDefaultPartitionForUser(OSUser user) {
        if (LOG.isInfoEnabled()) {
            LOG.info(">>getDefaultPartitionForUser(), user=" + user);
        }
        PartitionInfo partitionInfo = getPartitionInfoForUser(user);
        int partitionID = partitionInfo.getDefaultPartitionID();
        OSPartition defaultPartition = getPartitionFromID(partitionID);
        if (LOG.isInfoEnabled()) {
            LOG.info("<<getDefaultPartitionForUser(), return=" + defaultPartition);
        }
        return defaultPartition;
    }

    /**
     * Retrieves OSPartition instance matching given database partition ID
     *
     * @param id
     *            input partition ID
     * @return matching system partition
     */
    public static OSPartition getPartitionFromID(int id) {
        if (LOG.isInfoEnabled()) {
            LOG.info(">>getPartitionFromID(), id=" + id);
        }
        // Only Oids are cached, so the partition object itself is fetched through Factory on each
        // call.
        Oid pOid = PARTITION_OID_CACHE.get(id);

        if (pOid == null) {
            Query<OSPartition> qry = Factory.createQuery(OSPartition.class, "PRTN");
            qry.addWhere("ID", 0, id);
            // The lookup must not be filtered by the active partition, or partitions outside it
            // could not be found.
            qry.setIgnorePartition(true);
            List<OSPartition> results = Workspace.query(qry);

            // An unknown ID is logged as an error, and then an enabled partition with that ID is
            // created and cached instead of failing.
            if (results.isEmpty()) {
                LocalizedMessage message = new LocalizedMessage("MP_NO_PARTITION_FOR_PARTITION_ID", new Object[] { id });
                LOG.error(message);

                OSPartition pPrt = createPartitionWithID(id);
                pOid = pPrt.getOid();
                PARTITION_OID_CACHE.put(id, pOid);

            } else {
                OSPartition pPrt = results.get(0);
                pOid = pPrt.getOid();
                PARTITION_OID_CACHE.put(id, pOid);
            }

        }

        OSPartition partition = (OSPartition) Factory.getObject(pOid);
        if (LOG.isInfoEnabled()) {
            LOG.info("<<getPartitionFromID(), return=" + partition);
        }
        return partition;
    }

    /**
     * After clearing, each ID is queried again on its next lookup.
     */
    public static void clearPartitionOidCache() {
        PARTITION_OID_CACHE.clear();
    }


    /**
     * Static and shared across all contexts, keyed by partition ID.
     */
    private static final Map<Integer, Oid> PARTITION_OID_CACHE = new ConcurrentHashMap<Integer, Oid>();

    private static PartitionInfo getPartitionInfo() {
        // Stored on the context, so later calls in the same context reuse and mutate this one
        // instance.
        PartitionInfo partitionInfo = TaContext.getCurrentTaContext().getPartitionInfo();
        if (partitionInfo == null) {
            partitionInfo = initPartitionInfo();
            TaContext.getCurrentTaContext().setPartitionInfo(partitionInfo);
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("<<getPartitionInfo(), return=" + partitionInfo);
        }
        return partitionInfo;
    }

    private static PartitionInfo initPartitionInfo() {
        // Loads the current user as an OSUser through its Oid, so the group query can use its
        // class and index IDs.
        OSUser user = (OSUser) Factory.getObject(TaContext.getCurrentUser().getOid());
        PartitionInfo partitionInfo = getPartitionInfoForUser(user);
        if (LOG.isInfoEnabled()) {
            LOG.info("<<initPartitionInfo(), return=" + partitionInfo);
        }
        return partitionInfo;
    }

    private static PartitionInfo getPartitionInfoForUser(OSUser user) {
        if (LOG.isInfoEnabled()) {
            LOG.info(">>getPartitionInfoForUser(), user=" + user);
        }
        // The group class ID is used both in the persistence lookup and in the query's
        // class filters below.
        String persistence = Workspace.getPersistenceServiceName(OSGroup.CLASSID);

        StringBuilder queryBuff = new StringBuilder(
            "select distinct(gr.PARTITIONID), gr.CANACCESSALL from TOSGROUP gr ");

        // Only groups flagged in MANAGESSECURI decide a user's partition.
        queryBuff.append("where gr.MANAGESSECURI = 1 ");
        queryBuff.append("and gr.C = ").append(OSGroup.CLASSID);

        queryBuff.append(" and gr.I in (");
        queryBuff.append("select lk.I_OSPVHOLD_TO ");
        queryBuff.append("from TOSPRIVILEGEHOLDERLINK lk ");
        queryBuff.append("where lk.C_OSPVHOLD_TO = ").append(OSGroup.CLASSID);
        queryBuff.append(" and lk.C_OSPVHOLD_FROM = ").append(user.getOid().getClassId());
        queryBuff.append(" and lk.I_OSPVHOLD_FROM = ").append(user.getOid().getIndexId());
        queryBuff.append(" and (lk.RELTYPE = ").append(OSPrivilegeHolderLink.E_REL_USER_MEMBEROF);
        // The user counts as linked to a group either as a member or as a supervisor.
        queryBuff.append(" or lk.RELTYPE = ").append(OSPrivilegeHolderLink.E_REL_SUPERVISES).append("))");

        queryBuff.append(" group by gr.PARTITIONID, gr.CanAccessAll");

        String query = queryBuff.toString();
        if (LOG.isInfoEnabled()) {
            LOG.info(query);
        }
        SqlResultSet results = Workspace.executeQuery(persistence, query);

        // Exactly one distinct partition/access-all pair is required. Zero rows means the user is
        // in no security group.
        if (results.size() == 0) {
            LOG.error(query);
            LocalizedMessage message = new LocalizedMessage("MP_NO_PARTITION_DEF_FOR_USER", new Object[] { user.getUserID() });
            throw new TaException(message);
        } else if (results.size() > 1) {
            LOG.error(query);
            LocalizedMessage message = new LocalizedMessage("MP_MULTIPLE_PARTITION_DEF_FOR_USER", new Object[] { user.getUserID() });
            throw new TaException(message);
        }

        // Moves to the single row; column 1 is the partition ID and column 2 the access-all flag.
        results.next();
        int partitionID = results.getInt(1);
        boolean accessAll = results.getBoolean(2);

        PartitionInfo partitionInfo = new PartitionInfo(partitionID, accessAll);
        if (LOG.isInfoEnabled()) {
            LOG.info("<<getPartitionInfoForUser(), return=" + partitionInfo);
        }
        return partitionInfo;
    }


    public static boolean isPartitionedSelect(int classID) {
        boolean partitioningEnabled = isPartitioningEnabled();
        boolean boPartitioned = ClassInformationManagerImpl.instance().getClassInformation(classID).isPartitioned();
        boolean isPartitionedSelect = false;
        // areReadsRestricted is reached only when both checks pass, so unpartitioned classes never
        // build context state.
        if (partitioningEnabled && boPartitioned) {
            isPartitionedSelect = areReadsRestricted();
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("<<isPartitionedSelect() for boPartitioned=" + boPartitioned + ", result = " + isPartitionedSelect);
        }
        return isPartitionedSelect;
    }

    public static String getPartitionedWhere(String alias, String partitionIDColumnName) {
        return getPartitionedWhere(alias, partitionIDColumnName, getActivePartition(), true);
    }

    public static String getPartitionedWhere(String alias) {
        // Uses PARTITIONID as the column name.
        return getPartitionedWhere(alias, "PARTITIONID", getActivePartition(), true);
    }

    /**
     * Returns null when there is no context or user, or when the default partition's profile is
     * empty.
     */
    public static String getDefaultConfigurationProfile() {
        String profile = null;

        TaContext context = TaContext.getCurrentTaContext();
        if (context != null && context.getUser() != null) {
            String profileValue = getDefaultPartition().getProfile();
            if (!StringUtils.isEmpty(profileValue)) {
                profile = profileValue;
            }
        }

        return profile;
    }

    private static String getPartitionedWhere(String alias, String partitionIDColumnName, OSPartition partition, boolean includeOwnedPartitions) {
        // For example, alias "p" and partition 5 with alias 7 give "p.PARTITIONID IN (0,5,7)".
        String partitionField = alias + "." + partitionIDColumnName + " ";

        StringBuilder whereClauseToAdd = new StringBuilder();
        whereClauseToAdd.append(partitionField)
            .append(PartitionAliases.CACHE.getInClauseForPartition(partition));
        String whereClause = whereClauseToAdd.toString();

        if (LOG.isInfoEnabled()) {
            LOG.info("<<getPartitionedWhere('" + alias + "'," + partition.getId() + "," + includeOwnedPartitions
                    + ") partitionedWhereClause=" + whereClause);
        }
        return whereClause;
    }

    /**
     * Builds an enabled partition with no profile, named "AUTO Partition " plus the ID, and
     * persists it through TAAuthorisation.
     */
    private static OSPartition createPartitionWithID(int id) {
        TAPartition partition = new TAPartition();
        partition.setEnabled(true);
        partition.setId(id);
        partition.setName("AUTO Partition " + id);
        partition.setProfile(null);
        return TAAuthorisation.createPartition(partition);
    }
}
