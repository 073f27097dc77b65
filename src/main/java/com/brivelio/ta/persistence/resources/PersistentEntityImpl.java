/*
 * Collects, for one object id, what a save must write to the database: the business entity itself,
 * once saveBO accepts it, and the foreign-key column values of its single-valued rels, which
 * saveRelAttribute and deleteRelAttribute gather into a column-to-value map. Before touching that
 * map, both rel methods clear the entity's concurrent-guard-only flag when it is set and the
 * entity may commit in the given workspace. updateControlFlagsOnly then reads that flag, and while
 * it stays set the map is left unchanged. Callers read getRelAttributes, isSaveBO and
 * hasSomethingToSave to decide which rows to update, and equality and hashing depend only on the
 * oid.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.RelException;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Implementation of PersistentEntity interface holding a BO to save together with
 * its rel attribute columns and last update date.
 */
class PersistentEntityImpl implements PersistentEntity {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(PersistentEntityImpl.class.getName()));

    /**
     * Fixed at construction; saveBO rejects any entity whose oid differs, and equals and hashCode
     * use only this field.
     */
    private Oid oid;

    /** Map of BO's rel attribute columns to their values */
    private Map<String, Object> relAttributes;

    /**
     * Set by saveBO or, as the rel's owner, by saveRelAttribute; while it is null, getPartitionID
     * returns 0 and updateControlFlagsOnly returns false.
     */
    private BusinessEntity boImpl = null;

    private PersistenceMapper persistenceMapper;

    /**
     * Becomes true on the first saveBO call that passes the oid check and is never reset in this
     * class.
     */
    private boolean saveBO = false;

    /**
     * Copied from the entity by saveBO, or from the rel owner by saveRelAttribute outside
     * control-flags-only mode; null until one of these runs.
     */
    private DateTime lastUpdateDate;

    /**
     * Always throws, so an instance can only be built through the public constructor with an oid
     * and a mapper.
     */
    private PersistentEntityImpl() {
        super();
        throw new InternalError();
    }

    /**
     * Construct PersistentEntity passing oid.
     * Also relAttributes table is created.
     *
     * @param oid id of PersistentEntity
     */
    public PersistentEntityImpl(Oid oid, PersistenceMapper persistenceMapper) {
        super();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(">>PersistentEntityImpl(Oid oid=" + oid + ", PersistenceMapper persistenceMapper=" + persistenceMapper + ")");
        }

        this.oid = oid;
        this.persistenceMapper = persistenceMapper;
        // Starts empty; hasSomethingToSave counts its entries.
        relAttributes = new HashMap<String, Object>();
    }

    public Oid getOid() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getOid(), return:" + oid);
        }
        return oid;
    }

    public BusinessEntity getBoImpl() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getBoImpl(), return:" + boImpl);
        }
        return boImpl;
    }

    /**
     * @return BO partition id, or 0 if no BO is set.
     */
    public int getPartitionID() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getPartitionID(), return:" + BusinessEntityInternal.getPartitionID(boImpl));
        }
        return boImpl == null ? 0 : BusinessEntityInternal.getPartitionID(boImpl);
    }

    /**
     * @return The date and time when BO was last updated
     */
    public DateTime getLastUpdateDate() throws BOException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getLastUpdateDate(), return:" + lastUpdateDate);
        }
        return lastUpdateDate;
    }

    /**
     * Set dirty flag to true and save boImpl.
     * Requires OID of passed boImpl to be the same as oid of PersistentEntity.
     *
     * @param boImpl passed BO
     */
    public void saveBO(BusinessEntity boImpl) throws PersistenceException, BOException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>saveBO(BusinessEntityImpl boImpl=" + boImpl.getOid() + ")");
        }

        // The oid check runs before any field changes, so a mismatch leaves boImpl, lastUpdateDate
        // and the flag as they were.
        if (!oid.equals(boImpl.getOid())) {
            String extraInfo = "Oid of boImpl(" + boImpl.getOid() + ") is not equal to this objects oid(" + oid + ")";
            throw new PersistenceException(new LocalizedMessage("PERS_INVALID_USAGE", extraInfo));
        }

        this.boImpl = boImpl;
        this.lastUpdateDate = boImpl.getLastUpdateDate();
        saveBO = true;
    }

    /**
     * Add passed taRel to relAttributes table.
     *
     * @param taRel   passed taRel
     * @param relInfo rel info
     */
    public void saveRelAttribute(TaRel taRel, RelInformation relInfo, WorkspaceClientImpl workspaceClientImpl)
            throws PersistenceException, RelException, TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>saveRelAttribute(TaRel taRel=" + taRel + ", RelInformation relInfo=" + relInfo + ")");
        }

        // Check cardinality
        checkRelType(relInfo);

        // The rel's owner replaces any entity held before, even one set by saveBO, and the later
        // updateControlFlagsOnly call reads this owner's flag.
        boImpl = taRel.getOwnerBoImpl();
        // The guard flag is cleared only when it is set and checkWSForCG allows it; for example,
        // with the flag set and the owner having no current workspace, the flag becomes false and
        // the column values below are recorded.
        if (BusinessEntityInternal.isConcurrentGuardOnlyInTx(boImpl) &&
                checkWSForCG(workspaceClientImpl, boImpl)) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("boImpl.isCGOnlyForTx(): "+ BusinessEntityInternal.isConcurrentGuardOnlyInTx(boImpl));
            }
            BusinessEntityInternal.setConcurrentGuardOnlyInTx(boImpl,false);
        }

        // The flag may just have been cleared, so it is read again; if it is still set, no column
        // is touched and lastUpdateDate keeps its value.
        if (!updateControlFlagsOnly()) {
            lastUpdateDate = taRel.getOwnerBoImpl().getLastUpdateDate();

            // We should have a single oid for 1:1 rels !!!
            Set deletions = taRel.getDeletions();
            int delSize = deletions.size();

            // A 1:1 foreign key column holds one oid, so at most one removal can be recorded; two
            // or more throw before any column changes.
            if (delSize > 1) {
                String extraInfo = "1:1 Rel, deletions.size() shouldn't be > 1:" + taRel;
                throw new PersistenceException(new LocalizedMessage("PERS_INVALID_USAGE", extraInfo));
            }

            // Additions take priority: if there are additions and the rel holds at least one
            // member, the first member's class and index ids are stored; otherwise any deletion
            // records nulls in both columns, and with neither nothing is recorded.
            if (taRel.getAdditions().size() > 0 && taRel.sizeNoRead() > 0) {
                // Copy Rel attribute (One rel Oid !!!) to relAttributes
                Oid relOid = taRel.getOid(0);
                PersistenceUtils.checkIsPersistent(relOid);

                Integer cRel = relOid.getClassId();
                Long iRel = relOid.getIndexId();

                // Column names come from relInfo, so a second call for the same rel overwrites the
                // earlier values.
                relAttributes.put(RelUtils.getClassIdColumn(relInfo), cRel);
                relAttributes.put(RelUtils.getIndexIdColumn(relInfo), iRel);
            } else if (taRel.getDeletions().size() > 0) {
                // Nulls are stored rather than the keys removed, so the columns still count as
                // changes in hasSomethingToSave.
                relAttributes.put(RelUtils.getClassIdColumn(relInfo), null);
                relAttributes.put(RelUtils.getIndexIdColumn(relInfo), null);
            }

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("<<saveRelAttribute()");
            }
        }
    }

    /**
     * Delete specified rel attribute information from relAttributes table.
     *
     * @param relInfo rel info
     */
    public void deleteRelAttribute(RelInformation relInfo, TaBusinessEntity be, WorkspaceClientImpl workspaceClientImpl)
            throws PersistenceException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>deleteRelAttribute(RelInformation relInfo=" + relInfo + ")");
        }
        // The guard check here uses the passed entity, while updateControlFlagsOnly below reads
        // boImpl, which yields false if no entity has been set yet.
        if (BusinessEntityInternal.isConcurrentGuardOnlyInTx(be) &&
                checkWSForCG(workspaceClientImpl, be)) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("boImpl.isCGOnlyForTx(): "+ BusinessEntityInternal.isConcurrentGuardOnlyInTx(be));
            }
            BusinessEntityInternal.setConcurrentGuardOnlyInTx(be,false);
        }

        if (!updateControlFlagsOnly()) {
            relAttributes.put(RelUtils.getClassIdColumn(relInfo), null);
            relAttributes.put(RelUtils.getIndexIdColumn(relInfo), null);
        }
    }

    /**
     * Returns true when no workspace is given; otherwise the result comes from
     * isBOAllowedCommitInCurrentWS.
     */
    private boolean checkWSForCG(WorkspaceClientImpl workspaceClientImpl, TaBusinessEntity bo){
        boolean valid = true;
        if (workspaceClientImpl != null) {
            if (!isBOAllowedCommitInCurrentWS(bo, workspaceClientImpl)) {
                valid = false;
            }
        }
        return valid;
    }
    /**
     * An entity with no current workspace may commit in any workspace; otherwise its workspace
     * must equal the given one.
     */
    private boolean isBOAllowedCommitInCurrentWS(TaBusinessEntity bo, WorkspaceClientImpl workspaceClientImpl) {
        WorkspaceClientImpl currentWorkspace = BusinessEntityInternal.getCurrentWorkspace(bo);
        return (currentWorkspace == null || currentWorkspace.equals(workspaceClientImpl));
    }

    public Map getRelAttributes() {
        // A read-only view over the live map, so later rel calls show through it.
        Map map = Collections.unmodifiableMap(relAttributes);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getRelAttribute(), return:" + map);
        }
        return map;
    }

    public PersistenceMapper getPersistenceMapper() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getPersistenceMapper(), return:" + persistenceMapper);
        }
        return persistenceMapper;
    }

    public boolean equals(Object obj) {
        // Requires the exact same class, so an instance of a subclass never equals this one.
        if (obj != null && obj.getClass().equals(getClass())) {
            return oid.equals(((PersistentEntityImpl) obj).oid);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return oid.hashCode();
    }

    /**
     * @return <code>true</code> if <code>saveBO(...)</code> called at least once.
     */
    public boolean isSaveBO() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<isSaveBO(), return:" + saveBO);
        }
        return saveBO;
    }

    /**
     * @return true is BO or relAttr table should be updated in database.
     */
    public boolean hasSomethingToSave() {
        // True if saveBO was called, if any column is recorded even with a null value, or if the
        // entity's rel foreign key is marked dirty.
        boolean b = (saveBO || (relAttributes.size() > 0) || BusinessEntityInternal.isRelForeignKeyInBoTableDirty(boImpl));
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<hasSomethingToSave(), return:" + b);
        }
        return b;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("PersistentEntity: oid = " + oid);
        sb.append("\n\tsaveBO = " + saveBO);
        sb.append("\n\tboImpl = " + boImpl);
        sb.append("\n\trel attributes: ");
        sb.append("\n\tcolumn\t\tvalue: ");
        for (Iterator iter = relAttributes.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            Object value = relAttributes.get(key);
            sb.append("\n\t").append(key).append("\t\t").append(value);
        }
        return sb.toString();
    }

    /**
     * Check that the rel type can be stored as a rel attribute.
     *
     * @param relInfo rel info
     */
    private static void checkRelType(RelInformation relInfo) throws PersistenceException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>checkRelType(RelInformation relInfo=" + relInfo + ")");
        }

        // Only cardinality 5, or cardinality 3 on side 8, is accepted
        if (!((relInfo.getCardinality() == RelInformation.MANY_TO_ONE)
                || ((relInfo.getCardinality() == RelInformation.ONE_TO_ONE) && (relInfo.getSide() == RelInformation.FROM)))) {
            // Any other combination throws here, before saveRelAttribute changes any state.
            throw new PersistenceException(new LocalizedMessage("PERS_INVALID_USAGE", relInfo));
        }
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.persistence.resources.PersistentEntity#updateControlFlagsOnly()
     */
    public boolean updateControlFlagsOnly() {
        // False while no entity is held.
        boolean answer = false;
        if (boImpl != null) {
            answer = BusinessEntityInternal.isConcurrentGuardOnlyInTx(boImpl);
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< updateControlFlagsOnly(), return=" + answer);
        }
        return answer;
    }

}
