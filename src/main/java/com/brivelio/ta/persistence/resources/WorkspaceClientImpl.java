/*
 * Collects the saves, deletes, lock and unlock requests, registrations and batch reads of one unit
 * of work on business entities, then commits them through a single persistence service or rolls
 * them back. Public operations check that the workspace is usable, turn the entity into its ref
 * form and queue it on the current Savepoint. The package-private doSave, doDelete, commitLocks,
 * doCommit and doRollback fill and consume the Oid-keyed maps persistentSaves, transientSaves,
 * deletes and locksExecuted. doCommit drops detached entities, lets a delete override a save, runs
 * the concurrent guard checks, locks and reservations, widens the saves along traversable rels and
 * hands every map to IPersistence.commit. postCommit then runs the post-delete and post-save
 * hooks, and reset clears the maps and the savepoint stack.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BONotificationController;
import com.brivelio.ta.bo.BONotificationControllerImpl;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityException;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.BusinessEntityUtils;
import com.brivelio.ta.bo.EntityNotLockedException;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.WorkspaceSQLAppender;
import com.brivelio.ta.persistence.WorkspaceStatus;
import com.brivelio.ta.reservations.ReservationException;
import com.brivelio.ta.reservations.ReservationRuntimeException;
import com.brivelio.ta.reservations.ReservationService;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;
import com.brivelio.ta.util.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The client workspace. This class provides the work space where saves, deletes
 * and locks are collected and then committed or rolled back.
 */

public final class WorkspaceClientImpl extends Workspace {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(WorkspaceClientImpl.class.getName()));
    /**
     * A second logger, named from the stats logger of PersistenceImpl, receives only the timing
     * and object-count lines written by the two concurrent guard methods. Their counting work runs
     * only when this logger is at INFO.
     */
    private static final Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(com.brivelio.ta.persistence.services.PersistenceImpl.class
            .getName()));

    /**
     * Not set by any constructor; only updateWorkspaceContents assigns it, copying the other
     * workspace's value.
     */
    private String key;

    /** The name of this work space. */
    private String name;

    /** The locks executed. */
    private Map<Oid, TaBusinessEntity> locksExecuted = new ConcurrentHashMap<Oid, TaBusinessEntity>();

    /**
     * The persistent saves pending : Map of persistent business entities.
     */
    private Map<Oid, TaBusinessEntity> persistentSaves = new LinkedHashMap<Oid, TaBusinessEntity>();

    /**
     * The transient saves pending : Map of transient business entities.
     */
    private Map<Oid, TaBusinessEntity> transientSaves = new LinkedHashMap<Oid, TaBusinessEntity>();

    /** The deletes pending : Array of business entities. */
    private Map<Oid, TaBusinessEntity> deletes = new LinkedHashMap<Oid, TaBusinessEntity>();

    /** The detached business entities, left out of the commit. */
    private Map<Oid, TaBusinessEntity> detached = new LinkedHashMap<Oid, TaBusinessEntity>();

    /** The reserved entities pending : Array of business entities. */
    private Map<Oid, TaBusinessEntity> reservedEntities = new LinkedHashMap<Oid, TaBusinessEntity>();

    /** The beBatchReads : List of BOs to batch read */
    private List beBatchReads = new ArrayList();

    /**
     * Raw map from a transient Oid to the persistent Oid handed out early by
     * getPreCommitPersistentOid. It is passed to IPersistence.commit, loses the entries of
     * detached entities in detachEntities, is cleared by reset, and can be replaced wholesale
     * through setPreCommitTransientToPersistentOids.
     */
    private Map preCommitTransientToPersistentOids = new HashMap<Oid, Oid>();
    /** The savepoint : defines the boundary of work space. */
    private Savepoint savepoint;

    /**
     * Set by invalidate and never cleared in this class; checkWorkspaceInvalidated turns it into a
     * WorkspaceException for every operation that checks validity.
     */
    private boolean invalid;

    /**
     * When true, commitLocks calls the boolean overload of Savepoint.commitLocks, and
     * assertThisIsCurrentWorkspace accepts any entity whose owning workspace has this flag set.
     */
    private boolean noReadOnCommitLocks = false;
    /**
     * Created lazily by getWorkspaceSQLAppender, passed to IPersistence.commit, and cleared on
     * reset.
     */
    private WorkspaceSQLAppender workspaceSQLAppender;

    /**
     * Captured at construction only when TX stack dumping is on; getCreationStackString prints it.
     */
    private Throwable creationStackForDump;

    /**
     * Shared instance that gathers modified-object ids through addBONotification and goes to
     * IPersistence.commit with the rest of the commit data.
     */
    private BONotificationController boNotificationController = BONotificationControllerImpl.getInstance();

    /**
     * Static cache for the rels check property: null means it has not been read yet, so the first
     * caller reads it and every workspace reuses that value.
     */
    private static Boolean commitWSCheckOnRelsThrowsException = null;

    /**
     * Reads the Commit.WSCheck.On.Rels.ThrowsException property of the Persistence.Workspace
     * section once, defaulting to true, and keeps it for the life of the class, so later property
     * changes are not seen.
     */
    public static Boolean commitWSCheckOnRelsThrowsException() {
        if (commitWSCheckOnRelsThrowsException == null) {
            commitWSCheckOnRelsThrowsException = ApplicationPropertyReader.getReader()
                    .getBoolean("Persistence" + ".Workspace", "Commit.WSCheck.On.Rels.ThrowsException", true);
        }
        return commitWSCheckOnRelsThrowsException;
    }

    /**
     * Instantiates a new workspace. Default constructor.
     */
    public WorkspaceClientImpl() {
        // The name defaults to the inherited toString() result, and the savepoint created with a
        // null parent becomes the top of the stack that setSavepoint() later nests under.
        LOGGER.info(">>WorkspaceClientImpl()");
        if (TxStackLogger.getInstance().isDumpTXStackEnabled()) {
            recordCreationStack();
            TxStackLogger.getInstance().log(instanceNo, " Create : Unnamed WS Created");
        }
        setName(super.toString());
        savepoint = new Savepoint(this, null);

    }

    /**
     * The Throwable is never thrown; fillInStackTrace records the constructor's call stack for
     * getCreationStackString. The repeated flag check keeps the method inert when called while
     * dumping is off.
     */
    private void recordCreationStack() {
        if (TxStackLogger.getInstance().isDumpTXStackEnabled()) {
            creationStackForDump = new Throwable().fillInStackTrace();
        }
    }

    /**
     * Instantiates a new workspace.
     * 
     * @param name
     *            the name of the workspace
     */
    public WorkspaceClientImpl(String name) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>WorkspaceClientImpl(String name=" + name + ")");
        }
        if (TxStackLogger.getInstance().isDumpTXStackEnabled()) {
            recordCreationStack();
            TxStackLogger.getInstance()
                    .log(instanceNo, ", Name = [" + (name != null ? name : "No name") + " WS Created");
        }

        // Unlike the default constructor, a null name is kept as null, which toString prints as
        // UNNAMED WORKSPACE.
        setName(name);
        savepoint = new Savepoint(this, null);
    }

    /**
     * Instantiates a new workspace. For use with locking: noLocking flag
     * prevents the workspace acquiring its locks at commit time.
     * 
     * @param noLocking
     *            the no locking - the locks are not needed to be executed
     */
    public WorkspaceClientImpl(boolean noLocking) {
        // this() runs first, so the workspace gets the default name, the creation stack and the
        // top savepoint before the flag is set.
        this();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>WorkspaceClientImpl(noLocking=" + noLocking + ")");
        }
        noReadOnCommitLocks = noLocking;
    }

    /**
     * Instantiates a new workspace. For use with locking: noLocking flag
     * prevents the workspace acquiring its locks at commit time.
     * 
     * @param noLocking
     *            the no locking - the locks are not needed to be executed
     * @param isClassicWS
     *            whether the workspace is classic with all BOs locked
     */
    public WorkspaceClientImpl(boolean noLocking, boolean isClassicWS) {
        this();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>WorkspaceClientImpl(noLocking=" + noLocking + ",isClassicWS=" + isClassicWS + ")");
        }
        noReadOnCommitLocks = noLocking;
        // isClassicWS is the inherited flag that makes commitLocks always execute locks in the
        // database and makes assertThisIsCurrentWorkspace demand that entities are locked by their
        // owning workspace.
        this.isClassicWS = isClassicWS;
    }

    /**
     * Instantiates a new workspace.
     * 
     * @param name
     *            the name of the workspace
     * @param locks
     *            the list of locks to to executed in the workspace
     */
    public WorkspaceClientImpl(String name, List locks) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>WorkspaceClientImpl(name=" + name + ",locksExecuted =" + locks + ")");
        }
        if (TxStackLogger.getInstance().isDumpTXStackEnabled()) {
            recordCreationStack();
            TxStackLogger.getInstance().log(instanceNo,
                    "Workspace #" + instanceNo + ", Name = [" + (name != null ? name : "No name") + " WS Created with locks");
        }
        setName(name);
        savepoint = new Savepoint(this, null);
        // Starts with the given locks treated as already executed.
        locksExecuted = BusinessEntityUtils.convertBusinessEntityToMap(locks);
    }

    /**
     * Saves a business entity in the workspace.
     * 
     * @param obo
     *            the business entity to saved
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     * @throws BOException
     */
    @Override
    public void save(TaBusinessEntity obo) throws WorkspaceException, BOException {
        // The flow is the validity and read-only rule, then the workspace event, then conversion
        // to a ref, then queueing on the current savepoint rather than in the commit maps
        // directly.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>save(BusinessEntity obo=" + obo.getOid() + ")");
        }
        // In read-only mode a transient entity may still be saved; a persistent one throws
        // WS_PRECOMMITTING_SAVING_NON_TRANSIENTBO.
        checkWorkspaceSaveValid(obo);
        getWorkspaceEventController().handleSave(obo);

        BusinessEntityRef boRef = null;
        try {
            // A ref is first cloned into the session cache and prepared by preAccess; an
            // implementation object must belong to the session context and is replaced by its ref,
            // so the savepoint receives a ref in both cases.
            if (obo instanceof BusinessEntityRef) {
                boRef = (BusinessEntityRef) obo;
                Factory.getBusinessEntityManager().cloneToSessionCache(boRef);
                Factory.getBusinessEntityManager().preAccess(boRef, false);

            } else {
                BusinessEntity boImpl = (BusinessEntity) obo;
                BusinessEntityInternal.assertOwnerBOContextIsSession(boImpl);

                boRef = boImpl.ref();
            }
        } catch (TaContextException oce) {
            // A context failure is traced and rethrown as a WorkspaceException carrying the
            // entity's Oid and the workspace name.
            TxStackLogger.getInstance().trace(instanceNo, " Save failed : ", obo);
            Object[] obj = new Object[] { obo.getOid(), getName() };
            throw new WorkspaceException(oce, new LocalizedMessage("WS_ERROR_LOCKING_BO", obj));
        }

        savepoint.save(boRef);

        TxStackLogger.getInstance().trace(instanceNo, " Saved : ", obo);
        LOGGER.info("<<save()");
    }

    /**
     * Save a business entity to the workspace.
     * 
     * @param obo
     *            the business entity to be saved
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     */
    void doSave(TaBusinessEntity obo) throws WorkspaceException {
        // preSave runs before the entity is placed, and isPersistent is read from the
        // implementation afterwards to pick the map. Both maps are LinkedHashMaps keyed by Oid, so
        // saving the same entity twice keeps one entry at its first position: saves of A, B, then
        // A again leave the order A, B.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>doSave(BusinessEntity obo=" + obo.getOid() + ")");
        }
        try {
            // checkObject yields the implementation behind either a ref or an implementation
            // argument.
            BusinessEntity boImpl = PersistenceUtils.checkObject(obo);
            BusinessEntityRef boRef = boImpl.ref();
            BusinessEntityInternal.preSave(boImpl);
            if (boImpl.isPersistent()) {
                persistentSaves.put(boRef.getOid(), boRef);
            } else {
                transientSaves.put(boRef.getOid(), boRef);
            }
        } catch (TaException e) {
            // Any TaException from the check or from preSave is wrapped with the entity's Oid in
            // the message.
            String extraInfo = "Exception thrown while saving BO:" + obo.getOid() + ". Rethrowing exception...";
            throw new WorkspaceException(e, new LocalizedMessage("WS_ERROR_PRESAVING_BO", extraInfo));
        }
        LOGGER.info("<<doSave()");
    }

    /**
     * Cues a business entity for deletion in the workspace.
     * 
     * @param obo
     *            the business entity to delete
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     */
    @Override
    public void delete(TaBusinessEntity obo) throws WorkspaceException {
        // Unlike save, delete goes through checkWorkspaceValid, so in read-only mode even a
        // transient entity cannot be deleted.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>delete(BusinessEntity obo=" + obo.getOid() + ")");
        }
        TxStackLogger.getInstance().trace(instanceNo, " delete : ", obo);
        checkWorkspaceValid();
        getWorkspaceEventController().handleDelete(obo);
        // Only the savepoint is told here; the deletes map itself is filled by doDelete.
        savepoint.delete(obo);
    }

    /**
     * Delete a business entity in the workspace. This checks that the business
     * entity belongs to this workspace.
     * 
     * @param obo
     *            the business entity to be deleted
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     */
    void doDelete(TaBusinessEntity obo) throws WorkspaceException {
        // A ref is run through preDelete, while an implementation must be owned by the session
        // context. Either way assertThisIsCurrentWorkspace can refuse an entity not locked by its
        // workspace in classic mode, and only then is the ref put into deletes under its Oid, so a
        // repeated delete keeps one entry.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>doDelete(BusinessEntity obo=" + obo.getOid() + ")");
        }

        TxStackLogger.getInstance().trace(instanceNo, " doDelete : ", obo);
        try {
            BusinessEntityRef boRef = null;
            if (obo instanceof BusinessEntityRef) {
                boRef = (BusinessEntityRef) obo;
                Factory.getBusinessEntityManager().preDelete(boRef);

            } else {
                BusinessEntity boImpl = (BusinessEntity) obo;
                BusinessEntityInternal.assertOwnerBOContextIsSession(boImpl);

                boRef = boImpl.ref();
            }
            assertThisIsCurrentWorkspace(BusinessEntityInternal.getBoImpl(boRef));
            deletes.put(boRef.getOid(), boRef);

        } catch (TaException e) {
            String extraInfo = "Exception thrown while deleting BO:" + obo.getOid() + ". Rethrowing exception...";
            throw new WorkspaceException(e, new LocalizedMessage("WS_ERROR_PREDELETING_BO", extraInfo));
        }
        LOGGER.info("<<doDelete()");

    }

    /**
     * No validity check is made. The entity goes into reservedEntities, which doCommit passes to
     * IPersistence.commit and which getBOsToCommitThatCouldBeExclusivelyReserved includes in the
     * exclusive reservation check.
     */
    public void doUnreserve(TaBusinessEntity reservedEntity) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>doUnreserve(Oid reservedOid=" + reservedEntity.getOid() + ")");
        }
        TxStackLogger.getInstance().trace(instanceNo, " doUnreserve : ", reservedEntity);
        reservedEntities.put(reservedEntity.getOid(), reservedEntity);
        LOGGER.info("<<doUnreserve()");

    }

    /**
     * Cues a business entity for locking in the workspace.
     * 
     * @param obo
     *            the business entity to be locked
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     * @throws BOException
     */
    @Override
    public void lock(TaBusinessEntity obo) throws WorkspaceException, BOException {
        // Converts the entity to a ref the same way as save, but lock uses checkWorkspaceValid, so
        // there is no read-only allowance for transient entities.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>lock(BusinessEntity obo=" + obo.getOid() + ")");
        }
        TxStackLogger.getInstance().trace(instanceNo, " lock : ", obo);
        checkWorkspaceValid();

        BusinessEntityRef boRef = null;
        try {
            if (obo instanceof BusinessEntityRef) {
                boRef = (BusinessEntityRef) obo;
                Factory.getBusinessEntityManager().cloneToSessionCache(boRef);
                Factory.getBusinessEntityManager().preAccess(boRef, false);

            } else {
                BusinessEntity boImpl = (BusinessEntity) obo;
                BusinessEntityInternal.assertOwnerBOContextIsSession(boImpl);

                boRef = boImpl.ref();
            }
        } catch (TaContextException oce) {
            Object[] obj = new Object[] { obo.getOid(), getName() };
            throw new WorkspaceException(oce, new LocalizedMessage("WS_ERROR_LOCKING_BO", obj));
        }

        // A transient entity is registered with the savepoint instead of being queued for locking.
        if (boRef.isTransient()) {
            savepoint.register(boRef);
        } else {
            // Only locks already executed are detected; a lock still pending in the savepoint is
            // handed to savepoint.lock again. Entities given to the constructor or to
            // setLocksExecuted count as executed.
            if (locksExecuted.containsKey(boRef.getOid())) {
                if (LOGGER.isEnabledFor(Level.WARN)) {
                    LOGGER.warn("Warning: " + obo.getOid() + " is already marked to be locked");
                }
            } else {
                savepoint.lock(boRef);
            }
        }
        LOGGER.info("<<lock()");
    }

    /**
     * Cues a business entity for unlocking in the workspace.
     * 
     * @param obo
     *            the business entity to unlock
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     * @throws BOException
     */
    @Override
    public void unlock(TaBusinessEntity obo) throws WorkspaceException, BOException {
        // Unlike lock, a ref is not cloned into the session cache; ownership is checked first
        // through assertThisIsCurrentWorkspace, and preAccess runs only after that check succeeds.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>unlock(BusinessEntity obo=" + obo.getOid() + ")");
        }
        TxStackLogger.getInstance().trace(instanceNo, " Unlock : ", obo);
        checkWorkspaceValid();

        BusinessEntityRef boRef = null;
        try {
            if (obo instanceof BusinessEntityRef) {
                boRef = (BusinessEntityRef) obo;

            } else {
                boRef = ((BusinessEntity) obo).ref();
            }
            assertThisIsCurrentWorkspace(BusinessEntityInternal.getBoImpl(boRef));
        } catch (TaContextException oce) {
            Object[] obj = new Object[] { obo.getOid(), getName() };
            throw new WorkspaceException(oce, new LocalizedMessage("WS_ERROR_UNLOCKING_BO", obj));
        }
        Factory.getBusinessEntityManager().preAccess(boRef, false);
        // Transient entities get a warning and nothing is queued on the savepoint.
        if (obo.isTransient()) {
            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn("Warning: " + obo.getOid() + " is transient and cannot be unlocked");
            }
        } else {
            savepoint.unlock(boRef);
        }
        LOGGER.info(">>lock()");
    }

    /**
     * Sets the name.
     * 
     * @param name
     *            the new name
     */
    private void setName(String name) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setName(String name=" + name + ")");
        }
        this.name = name;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName() {
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("<<getName(), return:" + name);
        }
        return name;
    }

    /**
     * Gets the common persistence service for the collections of business
     * entities.
     * 
     * @param collections
     *            the business entity collections
     * @return the common persistence service, or null if the collections are
     *         empty
     * @throws PersistenceException
     *             if the entities belong to different persistence services
     * @throws com.brivelio.ta.persistence.services.PersistenceException
     */
    private IPersistence getPersistenceService(Collection[] collections) throws PersistenceException,
            com.brivelio.ta.persistence.services.PersistenceException {
        // Walks every entity of every collection and maps its class id to a persistence service
        // name. The first name seen becomes the reference and any different name throws
        // WS_BOES_FROM_DIFF_SERVICES, so saves of classes mapped to service S plus a lock of a
        // class mapped to service T stop the commit here before anything is written. When all
        // collections are empty the name stays null and null is returned, which callers read as
        // nothing to do.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            List list = Arrays.asList(collections);
            LOGGER.info(">>getPersistenceService(List[] lists=" + list + ")");
        }
        String persistenceName = null;

        for (Collection<TaBusinessEntity> collection : collections) {
            for (TaBusinessEntity businessEntity : collection) {
                int id = businessEntity.getClassId();
                String name = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(id);
                if (persistenceName == null) {
                    persistenceName = name;
                } else if (!persistenceName.equals(name)) {
                    throw new PersistenceException(new LocalizedMessage("WS_BOES_FROM_DIFF_SERVICES"));
                }
            }
        }
        IPersistence pers = null;
        if (persistenceName == null) {
            pers = null;
        } else {
            pers = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceService(persistenceName);
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getPersistenceService(), return:" + pers);
        }

        return pers;
    }

    /**
     * Commits the contents of the workspace to the database.
     * 
     * @return true, if successful
     * 
     * @throws UpdatedByAnotherUserException
     *             if work space object modified by another user
     * @throws AlreadyLockedException
     *             if workspace object already locked
     * @throws ConcurrentGuardError
     *             if ConcurrentGuardError occurs
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     */
    @Override
    public boolean commit() throws AlreadyLockedException, UpdatedByAnotherUserException, ConcurrentGuardError, WorkspaceException {

        // checkWorkspaceValid runs before delegating, so an invalidated or read-only workspace
        // cannot commit; the boolean comes from savepoint.commit unchanged.
        TxStackLogger.getInstance().log(instanceNo, " Commit");
        LOGGER.info(">>commit()");

        checkWorkspaceValid();

        boolean returnValue = false;

        returnValue = savepoint.commit();
        return returnValue;

    }

    public void addReservationsToClearOnCommit(Map<Oid, BusinessEntity> reservedEntities) {
        // Forwards to the savepoint; this workspace's reservedEntities map is not touched here.
        savepoint.addReservationsToClearOnCommit(reservedEntities);
    }

    /**
     * Commits the work space.
     * 
     * @return the date time
     * 
     * @throws UpdatedByAnotherUserException
     *             if work space object modified by another user
     * @throws AlreadyLockedException
     *             if workspace object already locked
     * @throws ConcurrentGuardError
     *             if ConcurrentGuardError occurs
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     */
    DateTime doCommit() throws UpdatedByAnotherUserException, AlreadyLockedException, ConcurrentGuardError, WorkspaceException {
        LOGGER.info(">>doCommit()");
        DateTime lastUpdateDate = null;
        // Detached entities are removed first, so they take no part in the delete-over-save step,
        // the concurrent guard work or the commit itself.
        detachEntities();

        try {

            // A delete overrides a save of the same entity: with E in both persistentSaves and
            // deletes, E is removed from persistentSaves and is only deleted. The map to remove
            // from is chosen by the entity's current persistent state.
            for (TaBusinessEntity businessEntity : deletes.values()) {
                if (businessEntity.isPersistent()) {
                    persistentSaves.remove(businessEntity.getOid());
                } else {
                    transientSaves.remove(businessEntity.getOid());
                }
            }
            // locksExecuted joins the check so that a workspace with no saves or deletes but with
            // executed locks still finds a service and reaches IPersistence.commit. Only when all
            // four collections are empty is the commit skipped with a warning, leaving the status
            // unchanged and lastUpdateDate null.
            Collection[] obj = new Collection[] { transientSaves.values(), persistentSaves.values(), deletes.values(),
                    locksExecuted.values() };

            IPersistence ipers = getPersistenceService(obj);
            if (ipers == null) {
                LOGGER.warn("Nothing to commit and no locks to remove!");
            } else {

                List<TaBusinessEntity> concurrentGuardsForUpdate = null;
                // The guard property is read here and again further down.
                // doPreUpdateConcurrentGuardWork checks the guards, collects the local guards of
                // dirty entities and locks them before anything is reserved.
                if (isConcurrentGuardEnabled()) {
                    concurrentGuardsForUpdate = doPreUpdateConcurrentGuardWork(transientSaves, persistentSaves, deletes);
                    if (!concurrentGuardsForUpdate.isEmpty()) {
                        ReservationService reservationService = ReservationService.getInstance();
                        LOGGER.info("Reserving ConcurrentGuards");
                        // The reservation service loads its configuration on first use.
                        if (!reservationService.isPropertiesReadFromConfig()) {
                            reservationService.setPropertiesFromConfiguration();
                        }
                        // The exclusive check covers persistent saves, deletes and reserved
                        // entities, but not transient saves.
                        Map<Oid, TaBusinessEntity> bosToCommit = getBOsToCommitThatCouldBeExclusivelyReserved();
                        // check exclusive reservations on the BOs to commit and the concurrent guards

                        reservationService.checkForExclusiveReservations(concurrentGuardsForUpdate, bosToCommit);

                        processConcurrentGuardReservations(concurrentGuardsForUpdate, reservationService);
                    }
                }

                // Snapshots are iterated because buildSavesList adds related entities to
                // transientSaves and persistentSaves while it walks; iterating the live
                // LinkedHashMaps would fail with ConcurrentModificationException. The persistent
                // snapshot is taken after the transient pass, so persistent entities added by that
                // pass are walked too.
                List<TaBusinessEntity> transientSavesEntities = convertValuesToList(transientSaves);
                for (TaBusinessEntity be : transientSavesEntities) {

                    TaBusinessEntity obo = be;
                    buildSavesList(obo, transientSaves, persistentSaves, deletes);
                }
                List<TaBusinessEntity> persistentSavesEntities = convertValuesToList(persistentSaves);
                for (TaBusinessEntity be : persistentSavesEntities) {

                    TaBusinessEntity obo = be;
                    buildSavesList(obo, transientSaves, persistentSaves, deletes);
                }

                // Runs after the saves are widened so that guards already present in the widened
                // saves can be dropped from the guard list.
                if (isConcurrentGuardEnabled()) {
                    updateConcurrentGuards(concurrentGuardsForUpdate, transientSaves, persistentSaves, deletes);
                }
                // Every pending map, the Oid mapping, the SQL appender and the notification
                // controller go to the one service found above; the status becomes committed only
                // if this call returns normally.
                lastUpdateDate = ipers.commit(this, locksExecuted, transientSaves, persistentSaves, deletes,
                        preCommitTransientToPersistentOids, reservedEntities, getWorkspaceSQLAppender(), boNotificationController);
                setStatus(WorkspaceStatus.STATUS_COMMITTED);

            }
        } catch (UpdatedByAnotherUserException nse) {

            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Exception thrown while committing changes on workspace(" + this + ")to database. Rethrowing exception...");
                LOGGER.error(nse);
            }
            throw nse;

        } catch (com.brivelio.ta.persistence.services.PersistenceException e) {
            // Persistence failures and other TaExceptions are wrapped with WS_COMMIT_FAILED and
            // the workspace name, while a WorkspaceException passes through without a second
            // wrapper.
            throw new WorkspaceException(e, new LocalizedMessage("WS_COMMIT_FAILED", getName()));
        } catch (WorkspaceException oe) {
            throw oe;
        } catch (TaException oe) {
            throw new WorkspaceException(oe, new LocalizedMessage("WS_COMMIT_FAILED", getName()));

        } catch (ReservationException reservationException) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(
                        "ConcurrentGuards were not reserved. Rethrowing ReservationException as " + "ReservationRuntimeException.");
                LOGGER.warn(reservationException);
            }
            // The ReservationException is rethrown wrapped in a ReservationRuntimeException, which
            // is not listed in this method's throws clause.
            throw new ReservationRuntimeException(reservationException);

        }
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<doCommit(), return:" + lastUpdateDate);
        }
        return lastUpdateDate;
    }

    protected void processConcurrentGuardReservations(List<TaBusinessEntity> concurrentGuardsForUpdate,
            ReservationService reservationService) throws ReservationException {
        // Nothing is reserved unless the service enables concurrent guard reservation. In batch
        // mode the entities whose reservations must be cleared are merged into reservedEntities,
        // so they travel with this commit's IPersistence.commit call.
        if (reservationService.isReserveConcurrentGuardEnabled()) {
            reservationService.reserveConcurrentGuards(concurrentGuardsForUpdate);

            if (reservationService.isConcurrentGuardBatchMode()) {
                Map<Oid, BusinessEntity> reservedEntitiesToClear = reservationService
                        .getReservedEntitiesToClear(concurrentGuardsForUpdate);
                reservedEntities.putAll(reservedEntitiesToClear);
            }
        }
    }

    Map<Oid, TaBusinessEntity> getBOsToCommitThatCouldBeExclusivelyReserved() {
        // Union of the three maps in a HashMap, so order is lost and a later putAll overwrites an
        // earlier entry with the same Oid; transient saves are left out.
        Map<Oid, TaBusinessEntity> bosToCommit = new HashMap<Oid, TaBusinessEntity>();
        bosToCommit.putAll(persistentSaves);
        bosToCommit.putAll(deletes);
        bosToCommit.putAll(reservedEntities);
        return bosToCommit;
    }

    private void detachEntities() {
        // Entries are dropped by Oid from the saves, the deletes and the Oid mapping;
        // locksExecuted and reservedEntities keep them.
        Iterator<TaBusinessEntity> iterator = detached.values().iterator();
        while (iterator.hasNext()) {
            TaBusinessEntity next = iterator.next();
            transientSaves.remove(next.getOid());
            persistentSaves.remove(next.getOid());
            deletes.remove(next.getOid());
            preCommitTransientToPersistentOids.remove(next.getOid());

        }
    }

    private static List<TaBusinessEntity> convertValuesToList(Map<Oid, TaBusinessEntity> entityMap) {
        // A separate list is returned so callers can keep iterating while the source map grows.
        List<TaBusinessEntity> entitiesAsList = new ArrayList<TaBusinessEntity>();
        for (TaBusinessEntity businessEntity : entityMap.values()) {
            entitiesAsList.add(businessEntity);
        }
        return entitiesAsList;
    }

    /**
     * Do any work needed for ConcurrentGuard enabled classes
     * 
     * @param transientSaves
     * @param persistenceSaves
     * @param deletes
     * @return the concurrent guards for update
     */
    private List<TaBusinessEntity> doPreUpdateConcurrentGuardWork(Map<Oid, TaBusinessEntity> transientSaves,
            Map<Oid, TaBusinessEntity> persistenceSaves, Map<Oid, TaBusinessEntity> deletes) throws CGAlreadyLockedException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> doPreUpdateConcurrentGuardWork( transientSaves=" + transientSaves + ",persistentSaves=" + persistentSaves
                    + ",deletes=" + deletes + ")");
        }

        // Timing and counts are only gathered when the STATS logger is at INFO.
        long startTime = System.currentTimeMillis();
        int numberObjsPassed = 0;
        if (STATS.isInfoEnabled()) {
            numberObjsPassed = LogUtils.countObjects(
                    Integer.valueOf(LogUtils.countObjects(transientSaves) + LogUtils.countObjects(persistentSaves) + LogUtils
                            .countObjects(deletes)));
        }
        // compare the DB lastUpdateDate with the later of the local dates
        // and the last memory flush

        checkConcurrentGuards(transientSaves, persistentSaves, deletes);

        // The check above covers local and shared guards of every saved and deleted entity, while
        // this list holds only local guards, and for persistent saves only those of dirty
        // entities; only these are locked and later marked for update. The order matters: the
        // check can throw ConcurrentGuardError before any lock is taken.
        List<TaBusinessEntity> concurrentGuardsForUpdate = getConcurrentGuards(transientSaves, persistentSaves, deletes, true, true);

        // lockConcurrentGuards also calls commitLocks, so the lock step has run by the time this
        // returns, or CGAlreadyLockedException has been thrown.
        lockConcurrentGuards(concurrentGuardsForUpdate);

        if (STATS.isInfoEnabled()) {
            int numberObjsReturned = LogUtils.countObjects(transientSaves) + LogUtils.countObjects(persistentSaves) + LogUtils
                    .countObjects(deletes);
            long exeTime = System.currentTimeMillis() - startTime;
            StringBuffer methodInfo = new StringBuffer();
            LogUtils.logStatsMethodExit(STATS, "<< doConcurrentGuardPreCommitProcessing()", exeTime, numberObjsPassed,
                    numberObjsReturned, methodInfo);
        }
        if (concurrentGuardsForUpdate.size() == 0) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("No concurrent guards for update");
            }
        }

        return concurrentGuardsForUpdate;
    }

    /**
     * Check concurrent guards based on information relevant to this session
     * 
     * @param transientSaves
     * @param persistentSaves
     * @param deletes
     */
    private void checkConcurrentGuards(Map<Oid, TaBusinessEntity> transientSaves, Map<Oid, TaBusinessEntity> persistentSaves,
            Map<Oid, TaBusinessEntity> deletes) throws ConcurrentGuardError {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> checkConcurrentGuards(transientSaves=" + transientSaves + ",persistentSaves=" + persistentSaves
                    + ",deletes=" + deletes);
        }
        // dirtyOnly and localConcurrentGuardOnly are both false here, so every saved or deleted
        // entity contributes its local and shared guards. One flush time is read for the whole
        // loop.
        List<TaBusinessEntity> concurrentGuards = getConcurrentGuards(transientSaves, persistentSaves, deletes, false, false);

        DateTime lastMemoryFlush = TaContext.getBusinessEntityRefresher().getLastBOMemoryFlushTime();
        for (int i = 0; i < concurrentGuards.size(); i++) {
            TaBusinessEntity concurrentGuard = concurrentGuards.get(i);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("checking concurrent guard:" + concurrentGuard.getOid());
            }
            // A guard cued for delete is only reported; the comparison below still runs for it.
            if (deletes.containsKey(concurrentGuard.getOid())) {
                if (LOGGER.isEnabledFor(Level.WARN)) {
                    LOGGER.warn("Not checking concurrent guard: " + concurrentGuard.getOid()
                            + ", to saves, as its cued " + "for a delete");
                }
            }
            DateTime concurrentGuardLastUpdateBySession = concurrentGuard.getLastUpdateDateThisSession();
            // maxDateTime is the later of the last memory flush and the guard's last update in
            // this session. Example: flush at t=100 and never updated here gives 100; updated at
            // t=140 gives 140.
            DateTime maxDateTime = lastMemoryFlush.max(concurrentGuardLastUpdateBySession);
            // The test is by reference, so it only matches when getLastUpdateDateThisSession
            // returns the very instance that getLowDate returns.
            if (concurrentGuardLastUpdateBySession == DateTime.getLowDate()) {
                // The concurrent guard has NOT been updated in this session,
                // so also take its last read in this session into account.
                BusinessEntity cgBoImpl;
                if (concurrentGuard instanceof BusinessEntityRef) {
                    BusinessEntityRef ref = (BusinessEntityRef) concurrentGuard;
                    cgBoImpl = ref.getBoImpl();
                } else {
                    cgBoImpl = (BusinessEntity) concurrentGuard;
                }
                DateTime concurrentGuardLastQueryLoadThisSession = cgBoImpl.getLastReadThisSession();
                if (concurrentGuardLastQueryLoadThisSession != null) {
                    // With the update date at the low value this is the later of the flush and the
                    // last read: flush at t=100 and last read at t=150 give 150, so the database
                    // stamp is compared with 150 rather than 100.
                    maxDateTime = lastMemoryFlush.max(concurrentGuardLastUpdateBySession)
                            .max(concurrentGuardLastQueryLoadThisSession);
                }
            }
            // Two cases are reported: the database stamp satisfies ensureAfter against
            // maxDateTime, or no stamp is found while the guard is persistent. A null stamp for a
            // transient guard is accepted.
            DateTime dbLastUpdateDateTime = Workspace.getLastUpdateDateFromDB(concurrentGuard.getOid());
            if ((dbLastUpdateDateTime != null) && (dbLastUpdateDateTime.ensureAfter(maxDateTime))) {
                handleConcurrentGuardViolation(concurrentGuard, dbLastUpdateDateTime, concurrentGuardLastUpdateBySession,
                        lastMemoryFlush, "");
            } else if ((dbLastUpdateDateTime == null) && (concurrentGuard.isPersistent())) {
                handleConcurrentGuardViolation(concurrentGuard, dbLastUpdateDateTime, concurrentGuardLastUpdateBySession,
                        lastMemoryFlush, "");
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< checkConcurrentGuards()");
        }
    }

    private void handleConcurrentGuardViolation(TaBusinessEntity concurrentGuard, DateTime dbLastUpdateDateTime,
            DateTime concurrentGuardLastUpdateBySession, DateTime lastMemoryFlush, String message) {
        // ConcurrentGuard.ThrowError is read on every call. When on, the error carries the guard,
        // both stamps and the flush time; an empty message selects the CONC_GUARD_EXCEPTION key,
        // while lockConcurrentGuards passes the failed lock's message instead. When off, only
        // warnings are logged and the commit carries on.
        if (throwConcurrentGuardError()) {
            Object[] info = new Object[1];
            info[0] = concurrentGuard;
            if (StringUtils.isEmpty(message)) {
                message = "CONC_GUARD_EXCEPTION";
            }
            throw new ConcurrentGuardError(new LocalizedMessage(message, info), dbLastUpdateDateTime,
                    concurrentGuardLastUpdateBySession, lastMemoryFlush, concurrentGuard);
        } else {
            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn("Detected concurrent guard, but not throwing exception as "
                        + "ConcurrentGuard Exception property is configured off");
                LOGGER.warn("ConcurrentGuard problem. DBLastUpdateTime=" + dbLastUpdateDateTime
                        + ", ConcurrentGuardLastUpdateBySession=" + concurrentGuardLastUpdateBySession + ", lastMemoryFlush="
                        + lastMemoryFlush);
            }
        }
    }

    /**
     * Drops concurrent guards that are saved anyway and marks the rest for
     * update.
     * 
     * @param concurrentGuardsForUpdate
     * @param transientSaves
     * @param persistentSaves
     * @param deletes
     */
    private void updateConcurrentGuards(List<TaBusinessEntity> concurrentGuardsForUpdate, Map<Oid, TaBusinessEntity> transientSaves,
            Map<Oid, TaBusinessEntity> persistentSaves, Map<Oid, TaBusinessEntity> deletes) {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> updateConcurrentGuards(concurrentGuardsForUpdate=" + concurrentGuardsForUpdate + "transientSaves="
                    + transientSaves + ",persistentSaves=" + persistentSaves + ",deletes=" + deletes);
        }

        long startTime = System.currentTimeMillis();
        int numberObjsPassed = 0;
        if (STATS.isInfoEnabled()) {
            numberObjsPassed = LogUtils.countObjects(concurrentGuardsForUpdate) + LogUtils.countObjects(transientSaves)
                    + LogUtils.countObjects(persistentSaves) + LogUtils.countObjects(deletes);
        }

        // An empty list only logs; the loop and the final call then do nothing.
        int size = concurrentGuardsForUpdate.size();
        if (size == 0) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("There are no Concurrent Guards to Update");
            }
        }
        // addToConcurrentGuards never adds the same guard twice, so remove(cg) removes exactly the
        // element at i, and walking from the end keeps the indexes of unvisited elements valid.
        // Example: guards [G1, G2, G3] with G2 dirty and saved end as [G1, G3].
        for (int i = size - 1; i >= 0; i--) { // iterate backwards as entries are removed
            TaBusinessEntity cg = concurrentGuardsForUpdate.get(i);
            if (removeConcurrentGuard(cg, transientSaves, persistentSaves)) {
                concurrentGuardsForUpdate.remove(cg);
            }
        }
        // The guards that remain are marked dirty and added to persistentSaves by the one-argument
        // overload.
        updateConcurrentGuards(concurrentGuardsForUpdate);

        if (STATS.isInfoEnabled()) {
            int numberObjsReturned = LogUtils.countObjects(transientSaves) + LogUtils.countObjects(persistentSaves) + LogUtils
                    .countObjects(deletes);
            long exeTime = System.currentTimeMillis() - startTime;
            StringBuffer methodInfo = new StringBuffer();
            LogUtils.logStatsMethodExit(STATS, "<< doConcurrentGuardPreCommitProcessing()", exeTime, numberObjsPassed,
                    numberObjsReturned, methodInfo);
        }
    }

    private boolean removeConcurrentGuard(TaBusinessEntity cg, Map<Oid, TaBusinessEntity> transientSaves,
            Map<Oid, TaBusinessEntity> persistentSaves) {
        // A guard absent from both save maps is always kept. Inside the saves, dirty rels decide
        // first, removing the guard only when a rel held as a foreign key in its own table is
        // dirty; otherwise a dirty guard is removed. So a guard with dirty attributes and only a
        // non-foreign-key rel dirty is still kept for update.
        boolean removeConcurrentGuard = false;

        // A dirty concurrent guard that is already in the saves is removed
        // from the update list, unless only its rels without a foreign key in
        // the BO table are dirty.
        if ((transientSaves.containsKey(cg.getOid()) || persistentSaves.containsKey(cg.getOid()))
                && (cg.isDirty() || BusinessEntityInternal.isRelDirty(cg))) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Concurrent Guard is a dirty BO:" + cg);
            }
            if (BusinessEntityInternal.isRelDirty(cg)) {
                if (BusinessEntityInternal.isRelForeignKeyInBoTableDirty(cg)) {
                    removeConcurrentGuard = true;
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("Removing CG:" + cg.getOid());
                    }

                } else {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("Not removing CG:" + cg.getOid());
                    }
                }

            } else {
                removeConcurrentGuard = true;
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Removing CG:" + cg.getOid());
                }
            }
        }
        return removeConcurrentGuard;
    }

    /**
     * Lock all concurrent guards for update that are not attached to another
     * workspace, and commit the locks.
     * 
     * @param concurrentGuardsForUpdate
     * @throws CGAlreadyLockedException
     */
    private void lockConcurrentGuards(List concurrentGuardsForUpdate) throws CGAlreadyLockedException {

        // These two lists record which guards had dirty rels before locking, split by whether a
        // foreign-key rel in the BO table is dirty, so the rel dirty flags can be set afterwards
        // according to that split.
        List<BusinessEntity> cgsWithDirtyRels = new ArrayList<BusinessEntity>();
        List<BusinessEntity> cgsWithDirtyFKThisRels = new ArrayList<BusinessEntity>();
        for (int i = 0; i < concurrentGuardsForUpdate.size(); i++) {
            TaBusinessEntity concurrentGuard = (TaBusinessEntity) concurrentGuardsForUpdate.get(i);
            BusinessEntity concurrentGuardImpl = null;
            // The list may hold refs or implementations; the workspace and dirty checks need the
            // implementation.
            if (concurrentGuard instanceof BusinessEntity) {
                concurrentGuardImpl = (BusinessEntity) concurrentGuard;
            } else {
                BusinessEntityRef beRef = (BusinessEntityRef) concurrentGuard;
                concurrentGuardImpl = BusinessEntityInternal.getBoImpl(beRef);
            }
            // Don't lock the concurrent guard in the DB if linked to another
            // workspace. Will not paticipate.
            if ((BusinessEntityInternal.getCurrentWorkspace(concurrentGuardImpl) == null)
                    || (BusinessEntityInternal.getCurrentWorkspace(concurrentGuardImpl).equals(this))
                    || (locksExecutedContains(concurrentGuardImpl))) {
                // A guard takes part when it has no workspace, belongs to this one, or already has
                // a lock executed here.
                if (BusinessEntityInternal.isRelDirty(concurrentGuardImpl)) {
                    if (BusinessEntityInternal.isRelForeignKeyInBoTableDirty(concurrentGuardImpl)) {
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info(">> beImpl.oid=" + concurrentGuardImpl.getOid() + " is being added to cgsWithDirtyFKThisRels");
                        }
                        cgsWithDirtyFKThisRels.add(concurrentGuardImpl);
                    } else {
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info(">> beImpl.oid=" + concurrentGuardImpl.getOid() + " is being added to cgsWithDirtyRels");
                        }
                        cgsWithDirtyRels.add(concurrentGuardImpl);
                    }
                }
                // Only lock concurrent guards that are not dirty
                if (!concurrentGuardImpl.isDirty()) {
                    // Locking goes through the public lock, so a transient guard is only
                    // registered and one already in locksExecuted is only warned about.
                    lock(concurrentGuardImpl);
                    // Mark it as taking part in the transaction only as a
                    // concurrent guard
                    BusinessEntityInternal.setConcurrentGuardOnlyInTx(concurrentGuardImpl, true);
                }
            } else {
                LOGGER.info("WorkspaceBOCheck: Not locking concurrentGuard:" + concurrentGuard.getOid()
                        + ", as it is attached to another Workspace=" + BusinessEntityInternal.getCurrentWorkspace(concurrentGuardImpl));
            }
        }
        try {
            // The concurrent-guard-only flag set above lets the two-argument commitLocks execute
            // these locks even in a non-classic workspace. A lock failure becomes
            // CGAlreadyLockedException; a missing row goes to the violation handler with no guard
            // and the exception message as the message key.
            commitLocks();

        } catch (LockFailException e) {
            throw new CGAlreadyLockedException(e, new LocalizedMessage("CG_LOCK_FAIL"));

        } catch (NoSuchPersistentObjectException nso) {
            handleConcurrentGuardViolation(null, (DateTime) null, (DateTime) null, TaContext.getBusinessEntityRefresher()
                    .getLastBOMemoryFlushTime(), nso.getMessage());

        }

        // The flag is cleared on every guard in the list, locked or not; updateConcurrentGuards
        // sets it again for the guards that will be updated.
        for (int i = 0; i < concurrentGuardsForUpdate.size(); i++) {
            TaBusinessEntity concurrentGuard = (TaBusinessEntity) concurrentGuardsForUpdate.get(i);
            BusinessEntityInternal.setConcurrentGuardOnlyInTx(concurrentGuard, false);
        }

        // restore the rel dirty flags
        for (int i = 0; i < cgsWithDirtyFKThisRels.size(); i++) {
            // Guards whose dirty rels included a foreign key in the BO table end with their rel
            // dirty flag on.
            BusinessEntity beImpl = cgsWithDirtyFKThisRels.get(i);
            BusinessEntityInternal.setRelDirty(beImpl, true);

        }

        // Guards that had only non-foreign-key rels dirty end with their rel dirty flag off.
        for (int i = 0; i < cgsWithDirtyRels.size(); i++) {
            BusinessEntity beImpl = cgsWithDirtyRels.get(i);
            BusinessEntityInternal.setRelDirty(beImpl, false);
        }
    }

    /**
     * Get a list of the concurrent guards for the business entities saved or
     * deleted, optionally only for dirty persistent entities.
     * 
     * @param transientEntities
     * @param persistentEntities
     * @param deletes
     * @param dirtyOnly
     * @param localConcurrentGuardOnly
     * @return the concurrent guards
     */
    private List<TaBusinessEntity> getConcurrentGuards(Map<Oid, TaBusinessEntity> transientEntities,
            Map<Oid, TaBusinessEntity> persistentEntities, Map<Oid, TaBusinessEntity> deletes, boolean dirtyOnly,
            boolean localConcurrentGuardOnly) {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> getConcurrentGuards(businessEntities=" + transientEntities + ", persistentEntities=" + persistentEntities
                    + ", deletes=" + deletes + ")");
        }
        // Transient saves and deletes always contribute; persistent saves can be filtered to those
        // with dirty attributes or dirty rels. The result keeps first-seen order and holds no
        // duplicates.
        List<TaBusinessEntity> concurrentGuards = new ArrayList<TaBusinessEntity>();
        for (TaBusinessEntity entity : transientEntities.values()) {
            addToConcurrentGuards(concurrentGuards, entity, localConcurrentGuardOnly);
        }

        for (TaBusinessEntity entity : persistentEntities.values()) {
            if (dirtyOnly) {
                // Only consider for processing if the BO is dirty
                BusinessEntity boImpl;
                if (entity instanceof BusinessEntityRef) {
                    BusinessEntityRef ref = (BusinessEntityRef) entity;
                    boImpl = BusinessEntityInternal.getBoImpl(ref);
                } else {
                    boImpl = (BusinessEntity) entity;
                }
                // When dirtyOnly is set, a persistent save with neither attribute nor rel changes
                // adds no guard.
                if (!(boImpl.isAttributeDirty()) && !BusinessEntityInternal.isRelDirty(boImpl)) {
                    continue;
                }
            }
            addToConcurrentGuards(concurrentGuards, entity, localConcurrentGuardOnly);

        }
        for (TaBusinessEntity entity : deletes.values()) {
            addToConcurrentGuards(concurrentGuards, entity, localConcurrentGuardOnly);

        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< getConcurrentGuards(), return = " + concurrentGuards);
        }

        return concurrentGuards;
    }

    private void addToConcurrentGuards(List<TaBusinessEntity> concurrentGuards, TaBusinessEntity entity,
            boolean localConcurrentGuardOnly) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> addToConcurrentGuards(concurrentGuards=" + concurrentGuards + ", entity=" + entity
                    + ",localConcurrentGuardOnly=" + localConcurrentGuardOnly + ")");
        }
        // A local guard counts only once it is persistent, while a shared guard has no persistence
        // test. Both are skipped when already listed or deleted; contains is a linear scan, so
        // building the list takes time quadratic in its length.
        TaBusinessEntity localConcurrentGuard = entity.getLocalConcurrentGuard();
        if ((localConcurrentGuard != null) && (localConcurrentGuard.isPersistent())) {
            boolean concurrentGuardContains = concurrentGuards.contains(localConcurrentGuard);
            boolean alreadyDeleted = localConcurrentGuard.isDeleted();
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("localConcurrentGuard=" + localConcurrentGuard + ",concurrentGuardContains=" + concurrentGuardContains
                        + "alreadyDeleted=" + alreadyDeleted);
            }
            if ((!concurrentGuardContains) && (!alreadyDeleted)) {
                concurrentGuards.add(localConcurrentGuard);
            }
        }
        // Shared guards are skipped when only local guards are wanted, as in the list that
        // doPreUpdateConcurrentGuardWork locks.
        if (!localConcurrentGuardOnly) {
            TaBusinessEntity sharedConcurrentGuard = entity.getSharedConcurrentGuard();
            if (sharedConcurrentGuard != null) {
                boolean concurrentGuardContains = concurrentGuards.contains(sharedConcurrentGuard);
                boolean alreadyDeleted = sharedConcurrentGuard.isDeleted();
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("sharedConcurrentGuard=" + sharedConcurrentGuard + ",concurrentGuardContains=" + concurrentGuardContains
                            + "alreadyDeleted=" + alreadyDeleted);
                }
                if ((!concurrentGuardContains) && (!alreadyDeleted)) {
                    concurrentGuards.add(sharedConcurrentGuard);
                }

            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< addToConcurrentGuards(concurrentGuards()");

        }

    }

    /**
     * Set the ConcurrentGuards to dirty, so they are updated in the TA
     * Workspace, and add them to the persistent saves unless they are to be
     * deleted or already contained.
     * 
     * @param concurrentGuards
     * @return - true if any concurrent guard was marked for update, false
     *         otherwise
     */
    private boolean updateConcurrentGuards(List<TaBusinessEntity> concurrentGuards) {

        // Each guard is marked dirty and concurrent-guard-only; the second flag is what lets
        // postCommitWSCheck run post-commit processing for a guard attached to another workspace.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> updateConcurrentGuards(transientSaves=" + transientSaves + "," + "persistentSaves=" + persistentSaves
                    + ",deletes=" + deletes);
        }
        boolean concurrentGuardUpdated = false;
        for (int i = 0; i < concurrentGuards.size(); i++) {
            TaBusinessEntity concurrentGuard = concurrentGuards.get(i);
            BusinessEntityInternal.setDirty(concurrentGuard, true);
            // Mark it as taking part in the transaction only as a concurrent
            // guard
            BusinessEntityInternal.setConcurrentGuardOnlyInTx(concurrentGuard, true);
            concurrentGuardUpdated = true;

            if (deletes.containsKey(concurrentGuard.getOid())) {
                if (LOGGER.isEnabledFor(Level.WARN)) {
                    LOGGER.warn("Not adding concurrent guard: " + concurrentGuard.getOid() + ", to saves, as its cued "
                            + "for a delete");
                }
            } else {
                // A persistent concurrent guard that is not in the persistent
                // saves yet is added to them.
                if ((persistentSaves.containsKey(concurrentGuard.getOid())) || (concurrentGuard.isTransient())) {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("No need to add concurrent guard: " + concurrentGuard.getOid()
                                + ", as must be contained already");
                    }
                } else {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("adding concurrent guard: " + concurrentGuard.getOid() + ", to persistentSaves");
                    }
                    // Only persistent guards that are missing from persistentSaves and not cued
                    // for delete are added here; a transient guard is never put into
                    // persistentSaves.
                    persistentSaves.put(concurrentGuard.getOid(), concurrentGuard);

                }
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< updateConcurrentGuards(), return = " + concurrentGuardUpdated);
        }

        // True exactly when the list was non-empty.
        return concurrentGuardUpdated;
    }

    /**
     * Rolls back the work space.
     * 
     * @return true, if successful 
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     * @throws PersistenceException
     *             if a persistence problem occurs
     * @throws BOException
     */
    @Override
    public boolean rollback() throws WorkspaceException, PersistenceException, BOException {
        // The savepoint decides what is rolled back; workspace events are dropped only when it
        // reports success.
        LOGGER.info(">>rollback()");
        TxStackLogger.getInstance().log(instanceNo, " Rollback");
        checkWorkspaceValid();

        boolean returnValue = savepoint.rollback();
        // on a successful rollback the pending workspace events are dropped
        if (returnValue) {
            getWorkspaceEventController().reset();
        }
        return returnValue;

    }

    /**
     * Rollback the work space.
     * 
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     * @throws PersistenceException
     *             if a persistence problem occurs
     * @throws BOException
     */
    void doRollback() throws WorkspaceException, PersistenceException, BOException {
        LOGGER.info(">>doRollback()");
        TxStackLogger.getInstance().trace(instanceNo, " doRollback");

        try {

            // Only the executed locks pick the persistence service here; with none, nothing is
            // sent to the database but the status still becomes rolled back.
            Collection[] obj = new Collection[] { locksExecuted.values() };

            IPersistence ipers = getPersistenceService(obj);
            if (ipers == null) {
                LOGGER.warn("No locks to remove!");
            } else {
                ipers.rollback(locksExecuted);
            }
            setStatus(WorkspaceStatus.STATUS_ROLLEDBACK);
        } catch (com.brivelio.ta.persistence.services.PersistenceException e) {
            String extraInfo = "Exception thrown while rolling back workspace(" + this + "). " + "Rethrowing exception...";
            throw new WorkspaceException(e, new LocalizedMessage("WS_ROLLBACK_FAILED", extraInfo));
        } catch (TaException oe) {
            throw new WorkspaceException(oe, new LocalizedMessage("WS_REMOVE_LOCKS_FAILED", getName()));
        } finally {
            // reset runs in finally, so the pending maps, executed locks and savepoint stack are
            // discarded even when releasing the locks fails.
            reset();
        }
        LOGGER.info("<<doCommit()");

    }

    /**
     * Builds the deletes list.
     * 
     * @param obo
     *            the business entity whose rels are traversed
     * @param deletesList
     *            the deletes list
     * @throws TaException
     *             if a problem occurs
     */
    private void buildDeletesList(TaBusinessEntity obo, Map<Oid, TaBusinessEntity> deletesList) throws TaException {
        // deletesList is only logged and used to decide whether to recurse; this method does not
        // add to it. For each traversable rel, the deletions of an aggregation rel are followed
        // recursively, and the rel's additions and deletions are then cleared unless the entity is
        // attached to another workspace.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            String info = ">>buildDeletesList(TaBusinessEntity obo=" + obo.getOid() + ", List deletesList=";
            for (Oid oid : deletesList.keySet()) {
                info += oid + ",";
            }
            info += ")";
            LOGGER.info(info);
        }
        // A null implementation skips all rel work for this entity.
        BusinessEntity boImpl = PersistenceUtils.checkObject(obo);
        if (boImpl != null) {
            ClassInformationManager cim = Ta.getClassInformationManagerImpl();
            ClassInformation ci = cim.getClassInformation(boImpl.getClassId());
            List<RelInformation> relInfos = ci.getRelInformations();

            for (int i = 0; i < relInfos.size(); i++) {
                RelInformation relInfo = relInfos.get(i);
                if (relInfo.isTraversable()) {
                    TaRel rel = boImpl.getRelFieldValue(relInfo.getName(), false);
                    if (rel != null) {
                        if (relInfo.getRelType() == RelInformation.AGGREGATION) {
                            // follow the deletions of this rel
                            Set deletions = rel.getDeletions();
                            Iterator iter = deletions.iterator();

                            while (iter.hasNext()) {
                                TaBusinessEntity relBoRef = (TaBusinessEntity) iter.next();
                                if (!deletesList.containsKey(relBoRef.getOid())) {
                                    buildDeletesList(relBoRef, deletesList);

                                }
                            }
                        }

                        // Clearing happens after the aggregation deletions were read, so the
                        // recursive walk still sees them; it takes this workspace as argument.
                        if (!isBOAllowedCommitInCurrentWS(boImpl)) {

                            LOGGER.warn("WorkspaceBOCheck: Skipping Rel " + relInfo + " clearAdditionsAndDeletions() for Bo "
                                    + boImpl.getOid() + " during Commit that is linked to current WS " + this + ". BO WS="
                                    + BusinessEntityInternal.getCurrentWorkspace(boImpl));
                        } else {

                            rel.clearAdditionsAndDeletions(this);
                        }
                    }
                }
            }
        }
        LOGGER.info("<<buildDeletesList()");
    }

    /**
     * Build the list of transient and persistent saves from the relationships
     * of a business entity.
     * 
     * @param obo
     *            The business entity
     * @param transientSavesMap
     *            The transient saves
     * @param persistentSavesMap
     *            The persistent saves
     * @param deleteMap
     *            The deletes
     * @throws WorkspaceException
     */
    private void buildSavesList(TaBusinessEntity obo, Map<Oid, TaBusinessEntity> transientSavesMap,
            Map<Oid, TaBusinessEntity> persistentSavesMap, Map<Oid, TaBusinessEntity> deleteMap) throws WorkspaceException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            String info = ">>buildSavesList(TaBusinessEntity obo=" + obo.getOid() + ",List transientSaves=";
            for (Oid oid : transientSavesMap.keySet()) {
                info += oid + ",";
            }
            info += ", List persistentSaves=";
            for (Oid oid : persistentSavesMap.keySet()) {
                info += oid + ",";
            }
            info += ", List deleteList=";
            for (Oid oid : deleteMap.keySet()) {
                info += oid + ",";
            }
            LOGGER.info(info);
        }
        try {

            // Walks each traversable rel of the entity. rel.getDeletions fills relBoList with
            // related entities and also receives deleteMap, and an association rel also hands
            // persistentSavesMap to getDeletionsForAssociations. Each related entity that
            // qualifies is added and walked in turn, depth first.
            ClassInformationManager cim = Ta.getClassInformationManagerImpl();
            ClassInformation ci = cim.getClassInformation(obo.getClassId());
            List<RelInformation> relInfos = ci.getRelInformations();

            for (int i = 0; i < relInfos.size(); i++) {
                RelInformation relInfo = relInfos.get(i);
                if (relInfo.isTraversable()) {
                    TaRel rel = obo.getRelFieldValue(relInfo.getName(), false);
                    if (rel != null) {
                        List<TaBusinessEntity> relBoList = new ArrayList<TaBusinessEntity>();
                        rel.getDeletions(deleteMap, relBoList);
                        if (rel.getType() == RelInformation.ASSOCIATION) {
                            rel.getDeletionsForAssociations(persistentSavesMap);
                        }
                        for (int j = 0, size = relBoList.size(); j < size; j++) {
                            // Entries of relBoList are cast to implementations and switched to
                            // refs before being stored.
                            BusinessEntityRef relBoRef = ((BusinessEntity) relBoList.get(j)).ref();
                            if (relBoRef.isTransient()) {
                                // The entity is put into the map before the recursive call, so a
                                // cycle stops: walking A finds B, adds and walks B, which finds A
                                // already in the map and returns.
                                if (!transientSavesMap.containsKey(relBoRef.getOid())) {
                                    if (buildSavesListWSCheck("transient", rel, relBoRef)) {
                                        transientSavesMap.put(relBoRef.getOid(), relBoRef);
                                        buildSavesList(relBoRef, transientSavesMap, persistentSavesMap, deleteMap);
                                    }

                                }
                            } else {
                                // A persistent related entity joins the saves only if it is dirty,
                                // does not need a read and is not yet in the persistent saves;
                                // clean ones are left out.
                                if (relBoRef.isDirty() && !relBoRef.isNeedToRead() && !persistentSavesMap
                                        .containsKey(relBoRef.getOid())) {
                                    if (buildSavesListWSCheck("dirty", rel, relBoRef)) {
                                        persistentSavesMap.put(relBoRef.getOid(), relBoRef);
                                        buildSavesList(relBoRef, transientSavesMap, persistentSavesMap, deleteMap);
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } catch (TaException oe) {
            // Any TaException from the walk becomes WS_TRANS_REL_ERROR with the owning entity's
            // Oid.
            String extraInfo = "Exception thrown while building saves list of rels for BO:" + obo.getOid();
            throw new WorkspaceException(oe, new LocalizedMessage("WS_TRANS_REL_ERROR", extraInfo));
        }
        LOGGER.info("<<buildSavesList()");
    }

    private boolean buildSavesListWSCheck(String boType, TaRel rel, BusinessEntityRef boRef) {
        // boType only labels the warning; the result is false for an entity attached to another
        // workspace.
        boolean valid = true;
        if (!isBOAllowedCommitInCurrentWS(boRef.getBoImpl())) {
            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn("WorkspaceBOCheck: Skipping adding " + boType + " Bo " + boRef.getOid() + " to saves list on Rel "
                        + rel.getName() + " (owner = " + rel.getOwnerOid() + ") during Commit that is not linked to current WS " + this
                        + ". BO WS=" + BusinessEntityInternal.getCurrentWorkspace(boRef));
            }
            valid = false;
        }
        return valid;
    }

    /* The current workspace should only commit the save if nothing is attatched,
     * or if it is attatched to itself */
    private boolean isBOAllowedCommitInCurrentWS(TaBusinessEntity bo) {
        WorkspaceClientImpl currentWorkspace = BusinessEntityInternal.getCurrentWorkspace(bo);
        return ((currentWorkspace == null) || (currentWorkspace.equals(this)));
    }

    /**
     * Post commit the work space: runs the post delete and post save
     * processing of the committed business entities and resets the workspace.
     * 
     * @param lastUpdateDate
     *            the last update date time stamp
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     * @throws BOException
     */
    void postCommit(DateTime lastUpdateDate) throws WorkspaceException, BOException {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>postCommit(DateTime lastUpdateDate=" + lastUpdateDate + ")");
        }

        try {
            // The status moves to post-committing before any hook runs.
            setStatus(WorkspaceStatus.STATUS_POSTCOMMITTING);
            Map<Oid, TaBusinessEntity> deletesList = new HashMap<Oid, TaBusinessEntity>();

            // collect the deleted BOs from the rels of the saved and deleted BOs
            for (TaBusinessEntity be : persistentSaves.values()) {
                buildDeletesList(be, deletesList);
            }
            for (TaBusinessEntity be : transientSaves.values()) {
                buildDeletesList(be, deletesList);
            }

            // Direct deletes are put into deletesList before their rels are walked, so
            // buildDeletesList does not recurse into them again from another entity's aggregation
            // rel.
            for (TaBusinessEntity be : deletes.values()) {
                if (!deletesList.containsKey(be.getOid())) {
                    deletesList.put(be.getOid(), be);
                }

                buildDeletesList(be, deletesList);
            }
            //perform delete logic
            for (TaBusinessEntity be : deletesList.values()) {

                // Post-delete and post-commit run once for each entry, in HashMap order, which is
                // unspecified, unless postCommitWSCheck refuses the entity.
                BusinessEntity boImpl = PersistenceUtils.checkObject(be);
                if (postCommitWSCheck("Deleted", boImpl)) {
                    BusinessEntityInternal.postInternalDelete(boImpl);
                    BusinessEntityInternal.postCommit(boImpl);
                }
            }

            // doCommit returns null when there was nothing to commit, and then no post-save hooks
            // run; deletes above still get theirs.
            if (lastUpdateDate != null) {
                for (TaBusinessEntity be : persistentSaves.values()) {
                    BusinessEntity boImpl = PersistenceUtils.checkObject(be);
                    if (postCommitWSCheck("Persistent Saved", boImpl)) {
                        BusinessEntityInternal.postSave(boImpl, lastUpdateDate);
                        BusinessEntityInternal.postCommit(boImpl);
                    }
                }
                for (TaBusinessEntity be : transientSaves.values()) {
                    BusinessEntity boImpl = PersistenceUtils.checkObject(be);
                    if (postCommitWSCheck("Transient Saved", boImpl)) {
                        BusinessEntityInternal.postSave(boImpl, lastUpdateDate);
                        BusinessEntityInternal.postCommit(boImpl);
                    }
                }
            }

            // reset is inside the try, so if a hook throws, the maps are kept and the status stays
            // post-committing.
            reset();
        } catch (TaException oe) {
            throw new WorkspaceException(oe, new LocalizedMessage("WS_BOE_COMMIT_FAILED", getName()));
        }
        // These three lines run after the reset().
        getWorkspaceEventController().handlePostCommit();
        getWorkspaceEventController().reset(); 
        setStatus(WorkspaceStatus.STATUS_POSTCOMMITTED);
        
        LOGGER.info("<<postCommit()");

    }

    /**
     * Allows an entity attached to no workspace or to this one; an entity attached elsewhere
     * passes only when flagged as concurrent-guard-only, which updateConcurrentGuards sets for the
     * guards it updates.
     */
    private boolean postCommitWSCheck(String boType, BusinessEntity boImpl) {
        boolean valid = true;
        if (!isBOAllowedCommitInCurrentWS(boImpl)) {
            if (BusinessEntityInternal.isConcurrentGuardOnlyInTx(boImpl)) {
                LOGGER.info(
                        "WorkspaceBOCheck: Including postCommit for " + boType + " BO " + boImpl.getOid()
                                + " that is not linked to current WS " + this + " as its a Concurrent Guard. CG BO WS="
                                + BusinessEntityInternal.getCurrentWorkspace(boImpl));

            } else {
                LOGGER.warn("WorkspaceBOCheck: Skipping postCommit for " + boType + " BO " + boImpl.getOid()
                        + " that is not linked to current WS " + this + ". BO WS=" + BusinessEntityInternal.getCurrentWorkspace(boImpl));
                valid = false;
            }

        }
        return valid;
    }

    /**
     * Commit the locks objects in the work space
     * 
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     * @throws PersistenceException
     *             if persistence exception occurs
     * @throws BOException
     * @throws AlreadyLockedException
     */
    @Override
    public void commitLocks() throws WorkspaceException, PersistenceException, BOException, AlreadyLockedException {
        LOGGER.info(">>commitLocks()");
        TxStackLogger.getInstance().trace(instanceNo, " commitLocks");
        checkWorkspaceValid();
        // A no-locking workspace uses the savepoint's boolean overload; the value passed is always
        // true on that branch.
        if (noReadOnCommitLocks) {
            savepoint.commitLocks(noReadOnCommitLocks);
        } else {
            savepoint.commitLocks();
        }
        LOGGER.info("<<commitLocks()");

    }

    /**
     * Commit the list of locks objects to be committed and the list of locks
     * objects to be unlocked in the work space.
     * 
     * @param locksToCommit
     *            List of locks to be committed
     * @param unlocksToCommit
     *            List of locks to be unlocked
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     * @throws PersistenceException
     *             if persistence exception occurs
     * @throws AlreadyLockedException
     * @throws BOException
     */
    void commitLocks(Map<Oid, TaBusinessEntity> locksToCommit, Map<Oid, TaBusinessEntity> unlocksToCommit)
            throws WorkspaceException, PersistenceException, BOException, AlreadyLockedException {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>commitLocks(List locksToCommit=" + locksToCommit + ",List unlocksToCommit=" + unlocksToCommit + ")");
        }
        // The first lock, or the first unlock when there are no locks, stands for the whole batch:
        // its class picks the locking policy and persistence service in commitLocksExecute, and
        // its concurrent-guard flag decides execution in a non-classic workspace. With both maps
        // null or empty nothing happens, locksExecuted included.
        BusinessEntity boImpl = null;
        if ((locksToCommit != null) && (locksToCommit.size() > 0)) {
            boImpl = PersistenceUtils.checkObject(locksToCommit.values().iterator().next());
        } else if ((unlocksToCommit != null) && (unlocksToCommit.size() > 0)) {
            boImpl = PersistenceUtils.checkObject((unlocksToCommit.values().iterator().next()));
        }
        if (boImpl != null) {

            try {
                // A classic workspace always executes the locks in the DB;
                // otherwise only when the BO takes part as a concurrent guard.
                if (isClassicWS()) {
                    commitLocksExecute(boImpl, locksToCommit, unlocksToCommit);
                } else {
                    if (BusinessEntityInternal.isConcurrentGuardOnlyInTx(boImpl)) {
                        commitLocksExecute(boImpl, locksToCommit, unlocksToCommit);
                    }
                }
                // locksExecuted is updated whether or not the database step ran, so a non-classic
                // workspace also records locks for entities not taking part as guards.
                locksExecuted.putAll(locksToCommit);
                BusinessEntityUtils.removeMapFromMap(locksExecuted, unlocksToCommit);
            } catch (AlreadyLockedException ale) {
                // AlreadyLockedException and other TaExceptions pass through unchanged; anything
                // else is logged and wrapped with WS_COMMITLOCKS_FAILED.
                throw ale;
            }

            catch (TaException e) {
                throw e;
            } catch (Exception e) {
                if (LOGGER.isEnabledFor(Level.ERROR)) {
                    LOGGER.error("Exception", e);
                }
                throw new WorkspaceException(e, new LocalizedMessage("WS_COMMITLOCKS_FAILED", getName()));
            }
        }
        LOGGER.info("<<commitLocks()");
    }

    private void commitLocksExecute(BusinessEntity boImpl, Map<Oid, TaBusinessEntity> locksToCommit,
            Map<Oid, TaBusinessEntity> unlocksToCommit) {
        // Policy and service come from the class of the one representative entity. Pessimistic
        // locking sends both maps to commitLocks, unlocks first; any other policy turns the locks
        // into a batch read and the unlocks are not sent. A missing service throws
        // PersistenceException with the entity's Oid.
        int lockingPolicy = LocksCollection.getLockingPolicy(boImpl.getClassId());
        IPersistence ipers = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceService(boImpl.getClassId());
        if (ipers == null) {
            LOGGER.error(" Persistence Service not found for class:" + boImpl.getClassId() + ". Locks not commited. ");
            throw new PersistenceException(new LocalizedMessage("PERS_SERVICE_NOT_FOUND", boImpl.getOid()));
        } else {

            if (lockingPolicy == LOCKING_PESSIMISTIC) {
                ipers.commitLocks(unlocksToCommit, locksToCommit);

            } else {
                ipers.commitBatchReads(convertValuesToList(locksToCommit));

            }
        }
    }

    /**
     * Rollback the list of locks objects to be rolled back in the work space.
     * 
     * @param locksExecutedToRollback
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     * @throws PersistenceException
     *             if persistence exception occurs
     * @throws BOException
     */
    void rollbackLocks(Map<Oid, TaBusinessEntity> locksExecutedToRollback) throws WorkspaceException, PersistenceException, BOException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>rollbackLocks(List locksExecutedToRollback=" + locksExecutedToRollback + ")");
        }
        TxStackLogger.getInstance().trace(instanceNo, " rollbackLocks");
        // The loop leaves obo at the last entity of the map, and its class picks the policy and
        // service for the whole map. An empty map does nothing.
        TaBusinessEntity obo = null;
        for (TaBusinessEntity be : locksExecutedToRollback.values()) {
            obo = be;
        }
        if (obo != null) {

            int lockingPolicy = LocksCollection.getLockingPolicy(obo.getClassId());
            // Only pessimistic and optimistic-pessimistic policies release locks through the
            // persistence service; other policies just drop the entries from locksExecuted. When
            // the service is missing only a warning is logged and locksExecuted keeps the entries.
            if ((lockingPolicy == LOCKING_PESSIMISTIC) || (lockingPolicy == LOCKING_OPTIMISTIC_PESSIMISTIC)) {
                try {

                    IPersistence ipers = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceService(obo.getClassId());
                    if (ipers == null) {
                        LOGGER.warn("No locks to roll back");
                    } else {
                        ipers.rollbackLocks(locksExecutedToRollback);
                        BusinessEntityUtils.removeMapFromMap(locksExecuted, locksExecutedToRollback);
                    }
                } catch (TaException e) {
                    String extraInfo = "Exception thrown while rolling back locks - " + getName();
                    throw new WorkspaceException(e, new LocalizedMessage("WS_ROLLBACKLOCKS_FAILED", extraInfo));
                }

            } else {
                BusinessEntityUtils.removeMapFromMap(locksExecuted, locksExecutedToRollback);

            }
        }
        LOGGER.info("<<rollbackLocks()");
    }

    /**
     * Return a string representation of the workspace
     * 
     * @return String
     */
    @Override
    public String toString() {
        // Prints the instance number, the name or UNNAMED WORKSPACE, the executed locks, pending
        // saves and deletes, the status, the Oid mapping and the savepoint tree from its top, then
        // the no-locking flag. Logging that calls toString therefore writes every pending map.
        StringBuilder buffer = new StringBuilder("WORKSPACE #").append(instanceNo);
        if (getName() == null) {
            buffer.append("UNNAMED WORKSPACE:\n");
        } else {
            buffer.append(" (" + getName() + "):\n");
        }
        printWorkspace(buffer, 1);
        buffer.append("\nnoLocking=" + noReadOnCommitLocks);
        return buffer.toString();
    }

    @Override
    public String getCreationStackString(boolean forGUI) {
        StringBuilder buffer = new StringBuilder();
        // The stack is shown when asked for the GUI or when the TX stack logger is at debug. A
        // null stack means dumping was off at construction; otherwise the caller is told to raise
        // the logger level.
        if (forGUI || (!forGUI && TxStackLogger.getInstance().isDebugEnabled())) {
            if (creationStackForDump != null) {
                StringWriter sw = new StringWriter();
                creationStackForDump.printStackTrace(new PrintWriter(sw));
                String stackAsString = sw.toString();
                buffer.append("\nCreation Stack:\n").append(stackAsString);
            } else {
                buffer.append("\nSet DumpTXStack property to true to see creation stack.\n");
            }

        } else if (!forGUI) {
            buffer.append("\nSet DumpTXStack logger to debug level to see creation stack.\n");
        }
        return buffer.toString();
    }

    /**
     * Reset the workspace
     */
    private void reset() {
        LOGGER.info(">>reset()");
        // Replacing the savepoint discards every nested savepoint. getWorkspaceSQLAppender runs
        // checkWorkspaceValid first, so reset throws WorkspaceException on an invalidated or
        // read-only workspace.
        persistentSaves.clear();
        transientSaves.clear();
        deletes.clear();
        locksExecuted.clear();
        //clean up the savepoint tree as well.
        savepoint = new Savepoint(this, null);
        preCommitTransientToPersistentOids.clear();
        detached.clear();
        getWorkspaceSQLAppender().clear();
        LOGGER.info("<<reset()");

    }



    /**
     * Check if the current workspace is a workspace with an associated locks
     * collection
     * 
     * @param boImpl
     *            The business entity associated with this workspace
     * @throws EntityNotLockedException
     *             if a problem occurs with workspace
     * @throws BusinessEntityException
     */
    private void assertThisIsCurrentWorkspace(BusinessEntity boImpl) throws EntityNotLockedException, TaContextException,
            BusinessEntityException {
        // Checks run in order: a transient entity always passes, then any entity passes when the
        // session context needs no locking, then one whose owning workspace skips reads on commit
        // locks. After that, only a classic workspace on either side is strict: the entity must be
        // in its owner's executed locks, and that owner must be this workspace. Between two
        // non-classic workspaces nothing is thrown.
        if (boImpl.isTransient()) {
            return;
        }
        WorkspaceClientImpl wsBOE = BusinessEntityInternal.getCurrentWorkspace(boImpl);

        // Computed before the early returns but only used after them.
        boolean isOldStandaloneWS = ((wsBOE != null && wsBOE.isClassicWS()) || isClassicWS());
        if (!(TaContext.getSessionBOContext().isNeedToLock())) {
            return;
        }

        if (wsBOE != null && wsBOE.noReadOnCommitLocks) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("No read on commit locks");
            }
            return;
        }

        if (isOldStandaloneWS && ((wsBOE == null) || (!wsBOE.locksExecutedContains(boImpl)))) {
            // the workspace don't contain BO_ID in locks collection

            String wsBOEName = null;
            if (wsBOE != null) {
                wsBOEName = wsBOE.getName();
            }

            Object[] extraInfo = { boImpl.getOid(), wsBOEName };
            throw new EntityNotLockedException(boImpl, new LocalizedMessage("WS_BO_NOT_IN_LOCKSEXECUTED", extraInfo));
        }
        // Reaching here in classic mode means wsBOE is non-null, since a null owner already threw
        // above.
        if (isOldStandaloneWS && (!this.equals(wsBOE))) {
            Object[] extraInfo = { boImpl.getOid(), wsBOE.getName() };
            throw new TaException(new LocalizedMessage("BO_LOCKED_IN_OTHER_WS", extraInfo), true);
        }

    }

    /**
     * Print the work space information to String Buffer.
     * 
     * @param buffer
     *            the buffer
     * @param nLevel
     *            integer for indentation level of printout
     */
    private void printWorkspace(StringBuilder buffer, int nLevel) {
        // Saves and deletes come from the commit maps, while the savepoint tree is printed from
        // its top.
        PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Locks executed:", locksExecuted);
        PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Persistent saves pending:", persistentSaves);
        PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Transient saves pending:", transientSaves);
        PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Deletes pending:", deletes);

        buffer.append("    ").append("(Status=").append(getStatus().getValueAsText()).append(")").append(TextUtils.LS);

        PrintArrayList.printWorkspaceMap(buffer, nLevel, "PreCommit transient to persistent Oids pending:",
                preCommitTransientToPersistentOids);

        if (savepoint != null) {
            savepoint.getTopSavepoint().printSavepoint(buffer, nLevel, 1);
        }

    }

    /**
     * Set the savepoint
     * 
     * @return The current WorkspaceClientImpl
     */
    @Override
    public Workspace setSavepoint() {
        LOGGER.info(">>setSavepoint()");
        // The new savepoint takes the current one as parent and becomes current, so later
        // operations go to it and containsSavepoints turns true.
        savepoint = new Savepoint(this, getSavepoint());
        TxStackLogger.getInstance().log(instanceNo, " SavePoint set " + savepoint.getName() + " on WS " + name);
        return this;
    }

    /**
     * Sets the savepoint.
     * 
     * @param sp
     *            the savepoint
     */
    public void setSavepoint(Savepoint sp) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setSavepoint(Savepoint sp=" + sp + ")");
        }
        // Replaces the current savepoint directly; no parent link is made here.
        savepoint = sp;
    }

    /**
     * Gets the savepoint.
     * 
     * @return the savepoint
     */
    public Savepoint getSavepoint() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getSavepoint()");
        }
        return savepoint;
    }

    /**
     * Cues a business entity for registration in the workspace.
     * 
     * @param obo
     *            the business entity to be registered.
     * @throws WorkspaceException
     *             if a problem occurs with workspace
     * @throws BOException
     */
    @Override
    public void register(TaBusinessEntity obo) throws WorkspaceException, BOException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>register(BusinessEntity obo=" + obo.getOid() + ")");
        }
        TxStackLogger.getInstance().trace(instanceNo, " register BO ", obo);
        // No validity check runs, so registration also works on a read-only or invalidated
        // workspace; the conversion to a ref matches save.
        BusinessEntityRef boRef = null;
        try {
            if (obo instanceof BusinessEntityRef) {
                boRef = (BusinessEntityRef) obo;
                Factory.getBusinessEntityManager().cloneToSessionCache(boRef);
                Factory.getBusinessEntityManager().preAccess(boRef, false);

            } else {
                BusinessEntity boImpl = (BusinessEntity) obo;
                BusinessEntityInternal.assertOwnerBOContextIsSession(boImpl);

                boRef = boImpl.ref();
            }
        } catch (TaContextException oce) {
            Object[] obj = new Object[] { obo.getOid(), getName() };
            throw new WorkspaceException(oce, new LocalizedMessage("WS_ERROR_LOCKING_BO", obj));
        }
        savepoint.register(boRef);

        LOGGER.info("<<register()");
    }

    /**
     * Removes the registration of a business entity in the workspace.
     * 
     * @param obo
     *            the business entity to be unregistered.
     */
    public void unregister(TaBusinessEntity obo) {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>unregister(BusinessEntity obo=" + obo.getOid() + ")");
        }
        TxStackLogger.getInstance().trace(instanceNo, " unregister BO ", obo);
        // Same conversion as register; a context failure is reported with the WS_ERROR_LOCKING_BO
        // key.
        BusinessEntityRef boRef = null;

        try {
            if (obo instanceof BusinessEntityRef) {
                boRef = (BusinessEntityRef) obo;
                Factory.getBusinessEntityManager().cloneToSessionCache(boRef);
                Factory.getBusinessEntityManager().preAccess(boRef, false);

            } else {
                BusinessEntity boImpl = (BusinessEntity) obo;
                BusinessEntityInternal.assertOwnerBOContextIsSession(boImpl);

                boRef = boImpl.ref();
            }

        } catch (TaContextException oce) {
            Object[] obj = new Object[] { obo.getOid(), getName() };
            throw new WorkspaceException(oce, new LocalizedMessage("WS_ERROR_LOCKING_BO", obj));
        }
        savepoint.unregister(boRef);
        LOGGER.info("<<register()");
    }

    /**
     * Returns the contents of the locks executed.
     * 
     * @param bo
     *            The business entity
     * @return the contents of the locksExecuted
     */
    public boolean locksExecutedContains(BusinessEntity bo) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>locksExecutedContains(BusinessEntityImpl bo=" + bo.getOid() + ")");
        }
        // A TaException from getOid yields false instead of propagating.
        try {
            boolean ret = locksExecuted.containsKey(bo.getOid());
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<locksExecutedContains(), return:" + ret);
            }
            return ret;
        } catch (TaException e) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(e);
            }
            LOGGER.info("<<locksExecutedContains(), return:false");
            return false;
        }

    }

    /**
     * Notify the work space object has been updated
     * 
     * @param beImpl
     *            The business entity
     * @throws BusinessEntityException
     */
    public void updated(BusinessEntity beImpl) throws BusinessEntityException {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>updated(BusinessEntityImpl beImpl=" + beImpl + ")");
        }
        TxStackLogger.getInstance().trace(instanceNo, " updated ", beImpl);
        // Forwarded to the current savepoint only.
        savepoint.updated(beImpl);
    }

    public void updatedBoxoOuterSavepoint(BusinessEntity beImpl, BusinessEntity beImplClone) {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>updated(BusinessEntityImpl beImpl=" + beImpl + ")");
        }
        // Both the entity and its clone go to the current savepoint.
        savepoint.updatedBoxoOuterSavepoint(beImpl, beImplClone);

    }

    @Override
    public Collection<TaBusinessEntity> getLocksExecuted() {
        // The caller cannot modify the returned collection.
        Collection<TaBusinessEntity> ret = Collections.unmodifiableCollection(BusinessEntityUtils.convertValuesToCollection(locksExecuted));
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getLocksExecuted(), return:" + ret);
        }
        return ret;
    }

    /**
     * Set the contents of the lock executed.
     * 
     * @param locks
     *            The business entity list
     */
    public void setLocksExecuted(List locks) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setLocksExecuted(" + locks + ")");
        }
        // Replaces the executed locks wholesale; entities locked earlier and not in the list stop
        // counting as executed for lock, assertThisIsCurrentWorkspace and lockConcurrentGuards.
        locksExecuted = BusinessEntityUtils.convertBusinessEntityToMap(locks);
    }

    /**
     * Read the business entity
     * 
     * @param obo
     *            The business entity
     * @throws TaException
     */
    @Override
    public void batchRead(TaBusinessEntity obo) throws TaException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>batchRead(BusinessEntity obo=" + obo.getOid() + ")");
        }
        // Converted as in lock; a transient entity is skipped with a warning, and one already
        // queued (by equals) is not added again, so the queue holds each persistent entity once.
        BusinessEntityRef boRef = null;
        if (obo instanceof BusinessEntityRef) {
            boRef = (BusinessEntityRef) obo;
            Factory.getBusinessEntityManager().cloneToSessionCache(boRef);
            Factory.getBusinessEntityManager().preAccess(boRef, false);

        } else {
            BusinessEntity boImpl = (BusinessEntity) obo;
            BusinessEntityInternal.assertOwnerBOContextIsSession(boImpl);

            boRef = boImpl.ref();
        }

        if (boRef.isTransient()) {
            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn("Warning: " + obo.getOid() + " is transient - can't be read");
            }
        } else {
            if (beBatchReads.contains(boRef)) {
                if (LOGGER.isEnabledFor(Level.WARN)) {
                    LOGGER.warn("Warning: " + obo.getOid() + " is already to be read in the batch");
                }
            } else {
                beBatchReads.add(boRef);
            }
        }
        LOGGER.info("<<batchRead()");
    }

    /**
     * Read the object identified by the Oid.
     * 
     * @param oid
     *            - Object identity of the business entity to be read
     * @throws TaException
     */
    @Override
    public void batchRead(Oid oid) throws TaException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>batchRead(Oid oid=" + oid + ")");
        }

        // This overload makes neither the transient nor the duplicate check, so the same Oid can
        // be queued twice.
        TaBusinessEntity be = Factory.getObject(oid);
        beBatchReads.add(be);

    }

    /**
     * Execute the pending batch reads.
     * 
     * @throws TaException
     */
    @Override
    public void commitBatchReads() throws TaException {
        LOGGER.info(">>commitBatchReads()");
        checkWorkspaceValid();
        // All queued reads must map to one persistence service. The queue is cleared even when no
        // service was found, but not when commitBatchReads throws.
        List[] obj = new List[] { beBatchReads };
        IPersistence ipers = getPersistenceService(obj);
        if (ipers == null) {
            LOGGER.warn("No persistence service was found: probably as nothing to " + "batchRead");
        } else {
            ipers.commitBatchReads(beBatchReads);
        }
        beBatchReads.clear();
    }

    @Override
    public void updateWorkspaceContents(Workspace ws) {
        // The listed fields now refer to the other workspace's objects, not copies, so later
        // changes through either workspace show in both; locksExecuted, detached,
        // reservedEntities, the Oid mapping and the flags keep this workspace's own values.
        super.updateWorkspaceContents(ws);
        if (ws instanceof WorkspaceClientImpl) {
            WorkspaceClientImpl wsClient = (WorkspaceClientImpl) ws;
            this.beBatchReads = wsClient.beBatchReads;
            this.deletes = wsClient.deletes;
            this.key = wsClient.key;
            this.name = wsClient.name;
            this.persistentSaves = wsClient.persistentSaves;
            this.savepoint = wsClient.savepoint;
            this.transientSaves = wsClient.transientSaves;
        }
    }

    @Override
    public Oid getPreCommitPersistentOid(Oid transientOid) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getPreCommitPersistentOid(transientOid = " + transientOid);
        }
        // Gives a transient Oid its persistent Oid before commit: an already persistent Oid is
        // returned as given, and one whose entity is not attached to the workspace throws
        // BO_NOT_IN_WS_LOCKSEXECUTED.
        checkWorkspaceValid();
        if (transientOid.isPersistent()) {
            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn(
                        ">>getPreCommitPersistentOid(transientOid = " + transientOid + ") transient Oid is " + "persistence, returning persistentOid");

            }
            return transientOid;
        }

        if (!savepoint.isAlreadyAttachedToTheWorkspace(Factory.create(transientOid))) {
            Object[] obj = new Object[] { transientOid, getName() };
            throw new WorkspaceException(new LocalizedMessage("BO_NOT_IN_WS_LOCKSEXECUTED", obj));
        }
        Oid persistentOid = null;
        // The first request for a transient Oid of class c draws the next sequence id n and stores
        // Oid(true, entity flag, c, n); later requests return the stored Oid, so one transient Oid
        // keeps the same persistent one until reset or detach removes the entry.
        if (!preCommitTransientToPersistentOids.containsKey(transientOid)) {
            int classId = transientOid.getClassId();
            long persistentIndexValue = getNextSequenceId(classId);
            boolean entity = transientOid.isEntity();
            persistentOid = new Oid(true, entity, classId, persistentIndexValue);

            preCommitTransientToPersistentOids.put(transientOid, persistentOid);
        } else {
            persistentOid = (Oid) preCommitTransientToPersistentOids.get(transientOid);
            // If the entity flag of the transient Oid no longer matches, the stored mapping is
            // rebuilt with the same class and index and the current flag.
            if (transientOid.isEntity() != persistentOid.isEntity()) {
                Oid updatedPersistentOid = new Oid(true, transientOid.isEntity(), persistentOid.getClassId(), persistentOid.getIndexId());
                preCommitTransientToPersistentOids.remove(transientOid);
                preCommitTransientToPersistentOids.put(transientOid, updatedPersistentOid);
            }

        }
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getPreCommitPersistentOid(transientOid = " + transientOid + ", return: " + persistentOid);
        }
        return persistentOid;
    }

    public Map getPreCommitTransientToPersistentOids() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getPreCommitTransientToPersistentOids(), return = " + preCommitTransientToPersistentOids);
        }
        // Returns the live map held by this workspace.
        return preCommitTransientToPersistentOids;
    }

    public void setPreCommitTransientToPersistentOids(Map transientToPersistentMap) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setPreCommitTransientToPersistentOids(Map transientToPersistentMap = " + transientToPersistentMap);
        }
        // The given map becomes the workspace's own, so callers holding it see every later change.
        this.preCommitTransientToPersistentOids = transientToPersistentMap;
    }

    @Override
    public Collection<TaBusinessEntity> getLocksPending() {
        return savepoint.getLocks();
    }

    @Override
    public Collection<TaBusinessEntity> getUnlocksPending() {
        return savepoint.getUnlocks();
    }

    @Override
    public List getPersistentSaves() throws TaException {
        // Filters the current savepoint's saves by persistent state at call time and returns an
        // unmodifiable list.
        Iterator<TaBusinessEntity> allSaves = getAllSaves().iterator();
        List ret = new ArrayList();
        while (allSaves.hasNext()) {
            TaBusinessEntity beRef = allSaves.next();
            if (beRef.isPersistent()) {
                ret.add(beRef);
            }
        }
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getPersistentSaves(), return:" + ret);
        }
        return Collections.unmodifiableList(ret);
    }

    @Override
    public List getPersistentSavesForAllSavepoints() throws TaException {
        // Same filter, applied over the saves of every savepoint.
        List allSaves = getAllSavesForAllSavepoints();
        List ret = new ArrayList();
        for (int i = 0; i < allSaves.size(); i++) {
            TaBusinessEntity beRef = (TaBusinessEntity) allSaves.get(i);
            if (beRef.isPersistent()) {
                ret.add(beRef);
            }
        }
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getPersistentSavesForAllSavepoints(), return:" + ret);
        }
        return Collections.unmodifiableList(ret);
    }

    @Override
    public List getTransientSaves() throws TaException {
        Iterator<TaBusinessEntity> allSaves = getAllSaves().iterator();
        List ret = new ArrayList();
        while (allSaves.hasNext()) {
            TaBusinessEntity beRef = allSaves.next();
            if (beRef.isTransient()) {
                ret.add(beRef);
            }
        }
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getTransientSaves(), return:" + ret);
        }
        return Collections.unmodifiableList(ret);
    }

    @Override
    public List getTransientSavesForAllSavepoints() {
        List allSavesForAllSavepoints = getAllSavesForAllSavepoints();
        List ret = new ArrayList();
        for (int i = 0; i < allSavesForAllSavepoints.size(); i++) {
            TaBusinessEntity beRef = (TaBusinessEntity) allSavesForAllSavepoints.get(i);
            if (beRef.isTransient()) {
                ret.add(beRef);
            }
        }
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getTransientSavesForAllSavepoints(), return:" + ret);
        }
        return Collections.unmodifiableList(ret);
    }

    @Override
    public Collection getAllSaves() throws TaException {
        // Reads the current savepoint's saves, not the commit maps, so it reflects what is queued
        // rather than what doCommit collects.
        Collection ret = Collections.unmodifiableCollection(savepoint.getSaves());
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getAllSaves(), return:" + ret);
        }
        return ret;
    }

    @Override
    public List getAllSavesForAllSavepoints() {
        List ret = Collections.unmodifiableList(savepoint.getAllSavesForAllSavepoints());
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getAllSavesForAllSavepoints(), return:" + ret);
        }
        return ret;
    }

    @Override
    public Collection getDeletes() throws TaException {
        Collection ret = Collections.unmodifiableCollection(savepoint.getDeletes());
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getDeletes(), return:" + ret);
        }
        return ret;
    }

    @Override
    public List getDeletesAllSavepoints() throws TaException {
        List ret = Collections.unmodifiableList(savepoint.getAllDeletesForAllSavepoints());
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getDeletesAllSavepoints(), return:" + ret);
        }
        return ret;
    }

    private boolean throwConcurrentGuardError() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> throwConcurrentGuardError()");
        }
        // Read on each call with no default passed, so a configuration change takes effect at the
        // next violation.
        boolean enabled = ApplicationPropertyReader.getReader().getBoolean("ConcurrentGuard", "ThrowError");
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< throwConcurrentGuardError(), return=" + enabled);
        }
        return enabled;
    }

    /**
     * Returns true if the TA Concurrent Guard is enabled
     * 
     * @return <code>true</code>-Concurrent Guard is enabled,
     *         <code>false</code> - disabled
     */
    private boolean isConcurrentGuardEnabled() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> isConcurrentGuardEnabled()");
        }
        // Defaults to true and is read on each call; doCommit reads it twice, before the guard
        // work and before updating guards.
        boolean enabled = ApplicationPropertyReader.getReader().getBoolean("ConcurrentGuard", "Enabled", true);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< isConcurrentGuardEnabled(), return=" + enabled);
        }
        return enabled;
    }

    /**
     * Mark the Workspace so that it cannot be used for any work.
     */
    public void invalidate() {
        // There is no way back within this class. Every later call that checks validity throws
        // WS_INVALID, while calls without a check, such as register, unregister, doUnreserve,
        // detach and batchRead, still run.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Setting " + toString() + " to invalid");
        }
        TxStackLogger.getInstance().log(instanceNo, ", Name = [" + (name != null ? name : "No name") + " WS Invalidate");

        invalid = true;
    }

    @Override
    public boolean isInvalid() {
        return invalid;
    }

    protected void checkWorkspaceInvalidated() throws WorkspaceException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("checking to see if Workspace is invalid");
        }
        // Logs the whole workspace through toString before throwing.
        if (isInvalid()) {
            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn("Workspace is invalid. Workspaces are invalidated when BO/Workspace refresher/reset is called, and code then tries to access a workspace that was open (not committed or rolledback) after BO Refresh was called");
                LOGGER.warn("Workspace details " + this.toString());
            }
            throw new WorkspaceException("WS_INVALID");
        }
    }

    protected void checkWorkspaceSaveValid(TaBusinessEntity bo) throws WorkspaceException {
        checkWorkspaceInvalidated();

        // Read-only mode still accepts transient entities.
        boolean savingNonTransientInReadOnlyMode = (isReadOnly() && (!bo.isTransient()));
        if (savingNonTransientInReadOnlyMode) {
            throw new WorkspaceException("WS_PRECOMMITTING_SAVING_NON_TRANSIENTBO");
        }

    }

    protected void checkWorkspaceValid() throws WorkspaceException {
        checkWorkspaceInvalidated();
        // Invalidation is checked first, so an invalid read-only workspace reports WS_INVALID.
        if (isReadOnly()) {
            throw new WorkspaceException("WS_PRECOMMITTING");
        }
    }

    @Override
    public boolean containsSavepoints() {
        // True once setSavepoint() has nested a savepoint and the current one is no longer the
        // top.
        return !getSavepoint().isTopSavepoint();
    }

    @Override
    public WorkspaceSQLAppender getWorkspaceSQLAppender() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getWorkspaceSQLAppender()");
        }
        // Validity is checked on every call, including the call from reset.
        checkWorkspaceValid();
        if (workspaceSQLAppender == null) {
            workspaceSQLAppender = new WorkspaceSQLAppender();
        }
        return workspaceSQLAppender;
    }

    /**
     * @return the noReadOnCommitLocks
     */
    public boolean isNoReadOnCommitLocks() {
        return noReadOnCommitLocks;
    }

    void doPreCommit() {
        // A second pre-commit while one is running throws WS_NO_CONCURRENT_PRECOMMIT. If a
        // pre-commit handler throws, the status stays pre-committing and every later doPreCommit
        // throws as well.
        if ((WorkspaceStatus.STATUS_PRECOMMITTING).equals(getStatus())) {
            throw new WorkspaceCallbackException("WS_NO_CONCURRENT_PRECOMMIT");

        }
        setStatus(WorkspaceStatus.STATUS_PRECOMMITTING);
        getWorkspaceEventController().handlePreCommit();
        // On success the status moves straight to post-committing.
        setStatus(WorkspaceStatus.STATUS_POSTCOMMITTING);

    }

    @Override
    public void addBONotification(TaBusinessEntity be, List<String> objectsModifiedIds) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addBONotification(BusinessEntity be=" + be + ", List<String> objectsModifiedIds=" + objectsModifiedIds
                    + ") >>");
        }
        // The collected ids reach IPersistence.commit through boNotificationController.
        boNotificationController.addObjectsModified(be, objectsModifiedIds);
    }

    public void detach(TaBusinessEntity bo) {
        TxStackLogger.getInstance().trace(instanceNo, " detach BO : ", bo);
        // A detached entity stays out of the next doCommit, which removes it from the saves,
        // deletes and Oid mapping; reset clears the detached set.
        detached.put(bo.getOid(), bo);
    }

    public boolean isDetached(TaBusinessEntity bo) {
        return detached.containsKey(bo.getOid());
    }

    public List<TaBusinessEntity> getDetachedEntities() {
        return Collections.unmodifiableList(BusinessEntityUtils.convertValuesToList(detached));
    }

}
