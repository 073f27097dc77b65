/*
 * Tracks the unit-of-work state of one level in a chain of nested savepoints on a workspace. This
 * state covers pending and executed locks and unlocks, pending saves, deletes and reservations,
 * the entities it attached to the workspace, and a clone of each entity taken before its first
 * change. Each savepoint links to at most one inner and one outer savepoint, and constructing one
 * with an outer makes it that outer's inner. Committing the top savepoint replays the work of the
 * whole chain on the workspace and then detaches entities, while committing an inner one merges
 * its maps into its outer. Rollback runs innermost first, copies each clone's fields back into the
 * live entity by reflection, rolls back executed locks and detaches this level's entities.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityContext;
import com.brivelio.ta.bo.BusinessEntityException;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.BusinessEntityUtils;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.RelImpl;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.kernel.XmlObject;
import com.brivelio.ta.persistence.WorkspaceBase;
import com.brivelio.ta.persistence.WorkspaceStatus;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Savepoint implements Serializable {
  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Savepoint.class
      .getName()));

  /**
   * Shared by all instances so each savepoint gets a distinct increasing number, which
   * printSavepoint shows to tell levels apart.
   */
  private static final AtomicLong instanceCounter = new AtomicLong(0);

  private final Long instanceNo = instanceCounter.getAndIncrement();

  /**
   * Locks requested but not yet sent; commitLocks sends them to the workspace and moves them into
   * locksExecuted. Insertion order is kept, so locks are sent in request order.
   */
  private Map<Oid, TaBusinessEntity> locks = new LinkedHashMap<Oid, TaBusinessEntity>();

  /**
   * Unlocks requested but not yet sent; commitLocks moves them into unlocksExecuted.
   */
  private Map<Oid, TaBusinessEntity> unlocks = new LinkedHashMap<Oid, TaBusinessEntity>();

  /**
   * Locks already committed through this savepoint; rollback passes them to
   * workspace.rollbackLocks.
   */
  private Map<Oid, TaBusinessEntity> locksExecuted =
      new ConcurrentHashMap<Oid, TaBusinessEntity>();

  private Map<Oid, TaBusinessEntity> unlocksExecuted =
      new LinkedHashMap<Oid, TaBusinessEntity>();

  /**
   * Pending saves keyed by oid; only the top savepoint's commit hands them, level by level, to
   * workspace.doSave.
   */
  private Map<Oid, TaBusinessEntity> saves = new LinkedHashMap<Oid, TaBusinessEntity>();

  /**
   * Pending deletes keyed by oid, replayed through workspace.doDelete on the top commit.
   */
  private Map<Oid, TaBusinessEntity> deletes = new LinkedHashMap<Oid, TaBusinessEntity>();

  /**
   * Entities whose current workspace was set to this savepoint's workspace; they are detached
   * again on rollback of this level or after the top commit.
   */
  private Map<Oid, TaBusinessEntity> registeredBusinessEntities =
      new ConcurrentHashMap<Oid, TaBusinessEntity>();

  /**
   * The clone of each entity taken at its first update in this savepoint, keyed by oid; rollback
   * copies these clones back into the live entities.
   */
  private Map<Oid, TaBusinessEntity> objectsAltered =
      new ConcurrentHashMap<Oid, TaBusinessEntity>();

  /**
   * Maps a live entity to its clone, looked up through the entity's own equals and hashCode.
   */
  private Map<TaBusinessEntity, TaBusinessEntity> boxos =
      new LinkedHashMap<TaBusinessEntity, TaBusinessEntity>();

  /**
   * Cache of XML payloads: row is the entity oid as a string, column is the field name. It is read
   * and written only through the synchronized helpers.
   */
  private Table<String, String, Object> adis = HashBasedTable.create();

  /**
   * Entities whose reservations are released through workspace.doUnreserve when the top savepoint
   * commits.
   */
  private Map<Oid, TaBusinessEntity> reservedEntities =
      new LinkedHashMap<Oid, TaBusinessEntity>();

  private WorkspaceClientImpl workspace;

  private Savepoint outerSavepoint;

  private Savepoint innerSavepoint = null;

  public Savepoint(WorkspaceClientImpl ws, Savepoint outer) {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>Savepoint(WorkspaceClientImpl ws=" + ws + ", Savepoint outer="
                  + outer + ")");
    workspace = ws;
    outerSavepoint = outer;
    // addInnerSavepoint throws if the outer already has an inner savepoint, so only a single chain
    // of nesting can exist.
    if (outerSavepoint != null) outerSavepoint.addInnerSavepoint(this);
  }

  public Savepoint(Savepoint outer) {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>Savepoint(Savepoint outer=" + outer + ")");
    // The workspace is inherited from the outer savepoint; without an outer it stays null.
    workspace = (outer != null) ? outer.workspace : null;
    outerSavepoint = outer;
    if (outerSavepoint != null) outerSavepoint.addInnerSavepoint(this);
  }

  public Savepoint(WorkspaceClientImpl wci,
                   Savepoint outerSavept,
                   Map<Oid, TaBusinessEntity> locks,
                   Map<Oid, TaBusinessEntity> unlocks,
                   Map<Oid, TaBusinessEntity> locksExecuted,
                   Map<Oid, TaBusinessEntity> saves,
                   Map<Oid, TaBusinessEntity> deletes,
                   Map<Oid, TaBusinessEntity> regBusEntities,
                   Map<Oid, TaBusinessEntity> objsAltered) {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>Savepoint(WorkspaceClientImpl ws=" + wci + ", Savepoint outer=" + outerSavept + "" +
                  ",locks = " + locks + ", unlocks = " + unlocks + ", locksExecuted = " + locksExecuted + ", saves = " + saves +
                  ",deleted = " + deletes + ",regBusEntites = " + regBusEntities + ", ObjsAletered = " + objsAltered + ")");
    workspace = wci;
    outerSavepoint = outerSavept;
    if (outerSavepoint != null) outerSavepoint.addInnerSavepoint(this);
    // The given maps become this savepoint's own state by reference, so later changes here show in
    // the caller's maps. unlocksExecuted, boxos, adis and reservedEntities start empty.
    this.locks = locks;
    this.unlocks = unlocks;
    this.locksExecuted = locksExecuted;
    this.saves = saves;
    this.deletes = deletes;
    this.registeredBusinessEntities = regBusEntities;
    this.objectsAltered = objsAltered;
  }

  private void addInnerSavepoint(Savepoint sp) {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>addInnerSavepoint(Savepoint sp=" + sp + ")");
    // Enforces the single-chain rule: a second inner savepoint on the same outer is refused with
    // WS_TO_MANY_INNER_SAVEPOINTS.
    if (hasInnerSavepoint()) throw new WorkspaceException(new LocalizedMessage("WS_TO_MANY_INNER_SAVEPOINTS"));
    innerSavepoint = sp;
  }

  private void removeInnerSavepoint() {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>removeInnerSavepoint()");
    // Called once the inner savepoint has been merged into this one or rolled back.
    innerSavepoint = null;
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<removeInnerSavepoint()");
  }

  protected boolean register(BusinessEntityRef beRef) throws WorkspaceException,
      BusinessEntityException {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>register(BusinessEntityRef beRef=" + beRef + ")");
    boolean returnBool = false;

    // Attaches only entities with no current workspace. An entity held by a different workspace
    // makes isAlreadyAttachedToTheWorkspace throw when either workspace is classic. Returns true
    // only when this call attached the entity.
    if (!isAlreadyAttachedToTheWorkspace(beRef)) {
      registeredBusinessEntities.put(beRef.getOid(), beRef);
      BusinessEntity businessEntity = beRef.getBoImpl();
      BusinessEntityInternal.setCurrentWorkspace(businessEntity, workspace);
      returnBool = true;
    }
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<register(), return:" + returnBool);
    return returnBool;
  }

  public boolean register(BusinessEntity boImpl) throws WorkspaceException, BusinessEntityException {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>register(BusinessEntityImpl beRef=" + boImpl + ")");
    boolean returnBool = false;

    // Does not attach anything. It only replaces the stored object for an oid that is already
    // registered, so the map can then hold the entity itself instead of its ref. It returns false
    // for an unknown oid.
    if (registeredBusinessEntities.containsKey(boImpl.getOid())) {
      registeredBusinessEntities.put(boImpl.getOid(), boImpl);
      returnBool = true;
    }
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<register(), return:" + returnBool);
    return returnBool;
  }

  protected boolean unregister(BusinessEntityRef beRef) throws WorkspaceException,
      BusinessEntityException {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>unregister(BusinessEntityRef beRef=" + beRef + ")");
    boolean returnBool = false;
    // Detaches only when the entity currently has a workspace, by clearing that workspace on the
    // underlying entity and dropping it from this level's map.
    if (isAlreadyAttachedToTheWorkspace(beRef)) {
      registeredBusinessEntities.remove(beRef.getOid());
      BusinessEntityInternal.setCurrentWorkspace(BusinessEntityInternal.getBoImpl(beRef), null);
      returnBool = true;
    }
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<register(), return:" + returnBool);
    return returnBool;
  }

  /**
   * This method is doing the same thing (more or less) as the method
   * {@link #setCurrentWorkspaces(Map, WorkspaceClientImpl)} , with the difference that it also
   * clears the Map registeredBusinessEntities of current Savepoint.
   */
  private void unregisterForThisSavepoint() throws BOException {
    // The entities must be detached before the map is cleared; clearing first would leave nothing
    // to detach.
    setCurrentWorkspaces(registeredBusinessEntities, null);
    registeredBusinessEntities.clear();
  }

  private void unregisterForThisAndNestedSavepoints() throws BOException {
    LOGGER.info(">> unregisterForThisAndNestedSavepoints()");
    // Recurses down the inner chain, so the top commit detaches entities registered at every
    // level.
    unregisterForThisSavepoint();
    if (hasInnerSavepoint()) {
      innerSavepoint.unregisterForThisAndNestedSavepoints();
    }
    LOGGER.info("<<unregisterForThisAndNestedSavepoints()");
  }

  public boolean isAlreadyAttachedToTheWorkspace(TaBusinessEntity beRef) throws WorkspaceException {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>isAlreadyAttachedToTheWorkspace(BusinessEntity beRef=" + beRef + ")");
    boolean alreadyAttachedToTheWorkspace = false;
    // Returns true as soon as the entity has any current workspace. If that workspace is a
    // different one and either workspace is classic, it throws BO_LOCKED_IN_OTHER_WS instead. A
    // different non-classic workspace still counts as attached.
    WorkspaceClientImpl ws =
        BusinessEntityInternal.getCurrentWorkspace(getBOImpl(beRef));
    if (ws != null) {
      alreadyAttachedToTheWorkspace = true;
      boolean isOldStandaloneWS = (ws.isClassicWS() || workspace.isClassicWS());
      if (isOldStandaloneWS && !workspace.equals(ws)) {
        String extraInfo = "BO(" + beRef.getOid() + ") already locked in another workspace";
        throw new WorkspaceException(new LocalizedMessage("BO_LOCKED_IN_OTHER_WS", extraInfo), true);
      }
    }
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<isAlreadyAttachedToTheWorkspace(), return:" + alreadyAttachedToTheWorkspace);
    return alreadyAttachedToTheWorkspace;
  }

  public boolean isAlreadyAttachedToOtherWorkspace(TaBusinessEntity beRef) {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>isAlreadyAttachedToOtherWorkspace(BusinessEntity beRef=" + beRef + ")");
    boolean alreadyAttachedToOtherWorkspace = false;
    // Same test as isAlreadyAttachedToTheWorkspace without throwing. It is true only for a
    // different workspace where at least one side is classic; the same workspace or two
    // non-classic ones give false.
    WorkspaceClientImpl ws =
        BusinessEntityInternal.getCurrentWorkspace(getBOImpl(beRef));
    if (ws != null) {
      boolean isOldStandaloneWS = (ws.isClassicWS() || workspace.isClassicWS());
      if (isOldStandaloneWS && !workspace.equals(ws)) {
        alreadyAttachedToOtherWorkspace = true;
      }
    }
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<isAlreadyAttachedToOtherWorkspace(), return:" + alreadyAttachedToOtherWorkspace);
    return alreadyAttachedToOtherWorkspace;
  }

  protected void save(BusinessEntityRef beRef) throws WorkspaceException, BusinessEntityException {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>save(BusinessEntity beRef=" + beRef + ")");
    // Only the first save of an oid registers the entity and is recorded; repeated saves keep the
    // first ref.
    if (!saves.containsKey(beRef.getOid())) {
      register(beRef);
      saves.put(beRef.getOid(), beRef);
    }
    LOGGER.info("<<save()");
  }

  /**
   * @param beRef a BusinessEntityRef or a BusinessEntity
   */
  protected void delete(TaBusinessEntity beRef) {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>delete(BusinessEntity beRef=" + beRef + ")");

    // In a classic workspace, persistent entities are locked right away before being deleted
    if (workspace.isClassicWS()) {
      // Only persistent entities not held by another classic workspace are locked. The lock is
      // sent at once through workspace.commitLocks. A BusinessEntity is turned into its ref first
      // because lock takes refs.
      if (beRef.getOid().isPersistent() && !isAlreadyAttachedToOtherWorkspace(beRef)) {
        lock(beRef instanceof BusinessEntityRef ? (BusinessEntityRef) beRef : ((BusinessEntity) beRef).ref());
        workspace.commitLocks();
      }
    }
    // Unlike save, a repeated delete of the same oid replaces the earlier entry.
    deletes.put(beRef.getOid(), beRef);
    LOGGER.info("<<delete()");
  }

  protected void lock(BusinessEntityRef beRef) throws BusinessEntityException, WorkspaceException {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>lock(BusinessEntity beRef=" + beRef + ")");
    // Skipped when the lock is already pending here or the workspace reports it as executed, so
    // each entity is queued at most once.
    if (!locks.containsKey(beRef.getOid())
        && !workspace.locksExecutedContains(BusinessEntityInternal.getBoImpl(beRef))) {
      register(beRef);
      locks.put(beRef.getOid(), beRef);
    }
    LOGGER.info("<<lock()");
  }

  /**
   * This method recursively retrieves all executed locks from all parents starting from the given
   * save point.
   */
  static List<TaBusinessEntity> getLocksExecutedFromAllParentSavePoints(Savepoint savePoint) {
    // Starts with this savepoint's executed locks and appends those of each outer level in turn;
    // an entity locked at several levels appears several times.
    List<TaBusinessEntity> locksExetcutedList =
        new ArrayList<TaBusinessEntity>(savePoint.getLocksExecuted());

    if (savePoint.outerSavepoint != null) {
      locksExetcutedList.addAll(getLocksExecutedFromAllParentSavePoints(savePoint.outerSavepoint));
    }
    return locksExetcutedList;

  }

  /**
   * This method recursively retrieves all executed locks from all children save points starting
   * from the given save point.
   */
  static List<TaBusinessEntity> getLocksExecutedFromAllChildSavePoints(Savepoint savePoint) {
    // Same as the parent walk but follows inner savepoints, from this one down to the innermost.
    List<TaBusinessEntity> locksExetcutedList =
        new ArrayList<TaBusinessEntity>(savePoint.getLocksExecuted());
    if (savePoint.innerSavepoint != null) {
      locksExetcutedList.addAll(getLocksExecutedFromAllChildSavePoints(savePoint.innerSavepoint));
    }
    return locksExetcutedList;
  }

  protected void unlock(BusinessEntityRef beRef) {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>unlock(BusinessEntity beRef=" + beRef + ")");
    // A pending lock is simply cancelled. Otherwise an unlock is queued once, if the lock was
    // executed at this level or this is the top savepoint. For example, an inner savepoint asked
    // to unlock an entity locked only by its outer queues nothing.
    if (locks.containsKey(beRef.getOid()))
      locks.remove(beRef.getOid());
    else if ((locksExecuted.containsKey(beRef.getOid()) || isTopSavepoint())
             && !unlocks.containsKey(beRef.getOid())) {
      unlocks.put(beRef.getOid(), beRef);
    }
    LOGGER.info(">>unlock()");
  }

  protected void commitLocks() throws AlreadyLockedException,
      BOException, PersistenceException {
    LOGGER.info(">>commitLocks()");

    // Locks the workspace already reports as executed are removed first, so they are not sent
    // twice.
    BusinessEntityUtils.removeValuesFromMap(locks, workspace.getLocksExecuted());
    workspace.commitLocks(locks, unlocks);
    // The maps are moved and cleared only after workspace.commitLocks returns. If it throws, the
    // pending locks and unlocks stay queued.
    locksExecuted.putAll(locks);
    unlocksExecuted.putAll(unlocks);
    // Unlocked entities join the registered map, so this level's rollback or the top commit
    // detaches them.
    registeredBusinessEntities.putAll(unlocks);
    locks.clear();
    unlocks.clear();
    LOGGER.info("<<commitLocks()");
  }

  protected void commitLocks(boolean noReadOnCommitLocks) throws AlreadyLockedException,
      BOException, PersistenceException {

    if (LOGGER.isInfoEnabled())
      LOGGER.info(">>commitLocks(noReadOnCommitLocks=" + noReadOnCommitLocks + ")");

    BusinessEntity boImpl = null;
    // The locking policy comes from the class of the first pending lock, or the first pending
    // unlock when no locks are pending. That one policy decides for the whole batch. With nothing
    // pending the method returns without calling the workspace.
    if (locks != null && locks.size() > 0) {
      boImpl = PersistenceUtils.checkObject(locks.values().iterator().next());
    }
    else if (unlocks != null && unlocks.size() > 0) {
      boImpl = PersistenceUtils.checkObject(unlocks.values().iterator().next());
    }
    if (boImpl == null) {
      return;
    }
    int lockingPolicy = LocksCollection.getLockingPolicy(boImpl.getClassId());

    // Under locking policy 2 the locks are committed only when noReadOnCommitLocks is false. Under
    // the other policies the locks are always committed.
    if (lockingPolicy == WorkspaceBase.LOCKING_OPTIMISTIC) {
      // Under the optimistic policy with noReadOnCommitLocks set, nothing is sent and the pending
      // maps stay untouched for a later call.
      if (noReadOnCommitLocks) {
        if (LOGGER.isDebugEnabled())
          LOGGER.debug(">>not invoking commitLocks");
        return;
      }
      this.commitLocks();
    }
    else {
      this.commitLocks();
    }
  }

  protected boolean rollback() throws WorkspaceException, PersistenceException,
      BOException {

    LOGGER.info(">>rollback()");
    // The inner level rolls back first and detaches itself from this one. This level's older
    // clones are then applied last, so entities end in the state they had before this savepoint's
    // first change.
    if (hasInnerSavepoint()) {
      innerSavepoint.rollback();
    }
    try {
      BusinessEntityRef beRef = null;
      BusinessEntity businessEntityImpl = null;
      BusinessEntityContext sessionBoContext = TaContext.getSessionBOContext();
      for (Oid oid : objectsAltered.keySet()) {
        businessEntityImpl = PersistenceUtils.checkObject(objectsAltered.get(oid));
        // The live object is looked up by oid in the session context; an oid no longer there is
        // skipped.
        beRef = sessionBoContext.getObject(oid);
        if (beRef != null) {
          assignState(BusinessEntityInternal.getBoImpl(beRef), businessEntityImpl);
        }
      }

      // clear ADIs
      clearAdis();

      // Executed locks are released before detaching, and the pending maps are not touched here.
      workspace.rollbackLocks(locksExecuted);
      unregisterForThisSavepoint();
      // Only the top savepoint rolls back the workspace itself. An inner one detaches from its
      // outer and, if it was the workspace's current savepoint, makes the outer current and marks
      // the workspace as rolled back.
      if (isTopSavepoint()) {
        workspace.doRollback();
      }
      else {
        outerSavepoint.removeInnerSavepoint();
        if (this == workspace.getSavepoint()) {
          workspace.setSavepoint(outerSavepoint);
          workspace.setStatus(WorkspaceStatus.STATUS_ROLLEDBACK);
        }
      }
    }
    catch (TaContextException e) {
      throw new WorkspaceException(e, new LocalizedMessage("WS_ROLLBACK_FAILED", workspace.getName()));
    }
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<rollback(), return:" + isTopSavepoint());
    // True only when this was the top savepoint, meaning the whole workspace was rolled back.
    return isTopSavepoint();
  }

  protected boolean commit() throws UpdatedByAnotherUserException, AlreadyLockedException,
      ConcurrentGuardError, WorkspaceException {
    LOGGER.info(">>commit()");
    boolean actualCommit = false;
    try {
      // Top commit order: pre-commit, replay the saves, deletes and unreservations of every level,
      // commit to get the last update date, detach all entities, then post-commit with that date.
      if (isTopSavepoint()) {
        workspace.doPreCommit();
        this.addSavepointsWorkForTheCommit();
        DateTime lastUpdateDate = workspace.doCommit();
        this.unregisterForThisAndNestedSavepoints();
        workspace.postCommit(lastUpdateDate);
        actualCommit = true;
      }
      else {
        // An inner commit writes nothing to the workspace. It folds this level into the outer and
        // makes the outer the current savepoint.
        outerSavepoint.commitInnerSavepoint();
        workspace.setSavepoint(outerSavepoint);
        workspace.setStatus(WorkspaceStatus.STATUS_SAVEPOINT_POSTCOMMITED);
      }
    }
    catch (BOException boe) {
      String extraInfo =
          "Exception thrown while committing workspace(" + workspace + "). Rethrowing exception..";
      throw new WorkspaceException(boe, new LocalizedMessage("WS_COMMIT_FAILED", extraInfo));
    }
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<commit(), return:" + actualCommit);
    // True only when the top savepoint committed the workspace.
    return actualCommit;
  }

  void addReservationsToClearOnCommit(Map<Oid, BusinessEntity> reservedEntities) {
    // Entries with the same oid overwrite earlier ones.
    this.reservedEntities.putAll(reservedEntities);
  }

  private void commitInnerSavepoint() {
    LOGGER.info(">>commitInnerSavepoint()");
    // Called on the outer of the committing savepoint. Deeper levels are merged first, so the
    // whole chain below folds into this one before the inner link is removed.
    if (innerSavepoint.hasInnerSavepoint()) {
      innerSavepoint.commitInnerSavepoint();
    }
    mergeBOsMap(locks, innerSavepoint.locks);
    mergeBOsMap(unlocks, innerSavepoint.unlocks);
    mergeBOsMap(locksExecuted, innerSavepoint.locksExecuted);
    mergeBOsMap(unlocksExecuted, innerSavepoint.unlocksExecuted);
    mergeBOsMap(saves, innerSavepoint.saves);
    mergeBOsMap(deletes, innerSavepoint.deletes);
    mergeBOsMap(registeredBusinessEntities, innerSavepoint.registeredBusinessEntities);
    // mergeBOsMap keeps entries already present here. For altered objects this keeps the outer's
    // older clone, so a later rollback of this level still restores the state from before the
    // inner savepoint started.
    mergeBOsMap(objectsAltered, innerSavepoint.objectsAltered);
    // Reservations use putAll, so here the inner entries replace existing ones.
    reservedEntities.putAll(innerSavepoint.reservedEntities);
    removeInnerSavepoint();
    LOGGER.info("<<commitInnerSavepoint()");
  }

  private static void mergeBOsMap(Map<Oid, TaBusinessEntity> dest, Map<Oid, TaBusinessEntity> src) {
    for (TaBusinessEntity theBoToMerge : src.values()) {
      // The key is each entity's own oid, not the source map's key. An oid present in both maps
      // keeps the destination entry: dest {A:x} with src {A:y, B:z} gives {A:x, B:z}.
      if (!dest.containsKey(theBoToMerge.getOid())) {
        dest.put(theBoToMerge.getOid(), theBoToMerge);
      }
    }
  }

  void addSavepointsWorkForTheCommit() throws WorkspaceException {
    LOGGER.info(">>addSavepointsWorkForTheCommit()");
    // For each level, saves go before deletes, which go before unreservations. The outer level
    // goes before its inner ones.
    for (TaBusinessEntity businessEntity : saves.values()) {
      workspace.doSave(businessEntity);
    }
    for (TaBusinessEntity businessEntity : deletes.values()) {
      workspace.doDelete(businessEntity);
    }
    for (TaBusinessEntity reservedEntity : reservedEntities.values()) {
      workspace.doUnreserve(reservedEntity);
    }
    if (hasInnerSavepoint()) {
      innerSavepoint.addSavepointsWorkForTheCommit();
    }
    LOGGER.info("<<addSavepointsWorkForTheCommit()");
  }

  protected void updated(BusinessEntity beImpl) throws BusinessEntityException {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>updated(BusinessEntityImpl beImpl=" + beImpl.getOid() + ")");
    // Only the first update of an oid in this savepoint clones the entity, so the stored clone is
    // the state before the first change.
    if (!objectsAltered.containsKey(beImpl.getOid())) {

      if (LOGGER.isEnabledFor(Level.DEBUG)) {
        // The Throwable is built only to log the caller's stack at debug level.
        Throwable callStackTrace = new Throwable().fillInStackTrace();
        LOGGER.debug(">>updated(BusinessEntityImpl beImpl=" + beImpl
                     + ").Will clone that BOE. Showing Stack Trace now:", callStackTrace);
      }
      BusinessEntity clone = (BusinessEntity) beImpl.clone();

      // The clone keeps the owner BO context of the original entity
      BusinessEntityInternal.setOwnerBoContext(clone, BusinessEntityInternal.getOwnerBoContext(beImpl));

      // For a boxo, the XML from the clone stored for this entity in boxos is copied into the new
      // clone where it differs. If no clone is stored, nothing changes.
      if (clone.isBoxo()) {
        checkXmlObjectChanged((BusinessEntity) boxos.get(beImpl), clone);
      }
      objectsAltered.put(clone.getOid(), clone);
    }
    LOGGER.info("<<updated()");
  }

  /**
   * Records the given clone as the altered state of the entity in the outer savepoint.
   */
  protected void updatedBoxoOuterSavepoint(BusinessEntity beImpl, BusinessEntity beImplClone) throws BusinessEntityException {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>updatedBoxoOuterSavepoint(BusinessEntityImpl beImpl=" + beImpl.getOid() + ")");
    // Must only be called on a savepoint with an outer, since outerSavepoint is used without a
    // check. Unlike updated, it replaces any clone already recorded there.
    outerSavepoint.objectsAltered.put(beImpl.getOid(), beImplClone);
    LOGGER.info("<<updatedBoxoOuterSavepoint()");
  }

  public boolean isTopSavepoint() {
    return (outerSavepoint == null);
  }

  protected Savepoint getTopSavepoint() {
    LOGGER.info(">>getTopSavepoint()");
    Savepoint top = null;
    // Follows outer links until the savepoint with no outer.
    if (isTopSavepoint()) {
      top = this;
    }
    else {
      top = outerSavepoint.getTopSavepoint();
    }
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<getTopSavepoint(), return:" + top);
    return top;
  }

  private static void setCurrentWorkspaces(Map<Oid, TaBusinessEntity> listBEs,
                                           WorkspaceClientImpl ws) throws BusinessEntityException {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>setCurrentWorkspaces(List listBEs=" + listBEs + ", WorkspaceClientImpl ws=" + ws + ")");
    // Each value is resolved to the underlying entity before its current workspace is set; null
    // detaches.
    for (TaBusinessEntity be : listBEs.values()) {
      BusinessEntity beImpl = PersistenceUtils.checkObject(be);
      BusinessEntityInternal.setCurrentWorkspace(beImpl, ws);
    }
    LOGGER.info("<<setCurrentWorkspaces()");
  }

  public Collection<TaBusinessEntity> getLocks() {
    // Read-only view; callers cannot change the pending locks through it.
    Collection<TaBusinessEntity> ret =
        Collections.unmodifiableCollection(BusinessEntityUtils.convertValuesToCollection(locks));
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<getLocks(), return:" + ret);
    return ret;
  }

  public Collection<TaBusinessEntity> getUnlocks() {
    Collection<TaBusinessEntity> ret =
        Collections.unmodifiableCollection(BusinessEntityUtils.convertValuesToCollection(unlocks));
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<getUnlocks(), return:" + ret);
    return ret;

  }

  public Collection<TaBusinessEntity> getLocksExecuted() {
    Collection<TaBusinessEntity> ret =
        Collections.unmodifiableCollection(BusinessEntityUtils.convertValuesToCollection(locksExecuted));
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<getLocksExecuted(), return:" + ret);
    return ret;

  }

  public Collection<TaBusinessEntity> getSaves() {
    Collection<TaBusinessEntity> ret =
        Collections.unmodifiableCollection(BusinessEntityUtils.convertValuesToCollection(saves));
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<getSaves(), return:" + ret);
    return ret;
  }

  public List<TaBusinessEntity> getAllSavesForAllSavepoints() {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>getAllSavesForAllSavepoints()");
    List<TaBusinessEntity> ret = new ArrayList<TaBusinessEntity>();
    // Always collects from the top of the chain, whichever savepoint it is called on. The top
    // level comes first, and an oid saved at several levels appears once per level.
    Savepoint topSavePoint = this.getTopSavepoint();
    ret.addAll(topSavePoint.getSaves());
    if (topSavePoint.hasInnerSavepoint()) {
      recursiveAddSaves(ret, topSavePoint.innerSavepoint);
    }
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<getAllSavesForAllSavepoints(), return = " + ret);
    return Collections.unmodifiableList(ret);
  }

  private List<TaBusinessEntity> recursiveAddSaves(List<TaBusinessEntity> ret,
                                                   Savepoint savepointToCheck) {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>recursiveAddSaves()");
    // Appends this level's saves, then recurses into deeper levels.
    ret.addAll(savepointToCheck.getSaves());
    if (savepointToCheck.hasInnerSavepoint()) {
      recursiveAddSaves(ret, savepointToCheck.innerSavepoint);
    }
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<recursiveAddSaves(), ret=" + ret);
    return ret;
  }

  public Collection<TaBusinessEntity> getDeletes() {
    Collection<TaBusinessEntity> ret =
        Collections.unmodifiableCollection(BusinessEntityUtils.convertValuesToCollection(deletes));
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<getDeletes(), return:" + ret);
    return ret;
  }

  public List<TaBusinessEntity> getAllDeletesForAllSavepoints() {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>getAllDeletesForAllSavepoints()");
    List<TaBusinessEntity> ret = new ArrayList<TaBusinessEntity>();
    // Like getAllSavesForAllSavepoints: starts at the top, adds each level's deletes top-down, and
    // keeps duplicates across levels.
    Savepoint topSavePoint = this.getTopSavepoint();
    ret.addAll(topSavePoint.getDeletes());
    if (topSavePoint.hasInnerSavepoint()) {
      recursiveAddDeletes(ret, topSavePoint.innerSavepoint);
    }
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<getAllDeletesForAllSavepoints(), return = " + ret);
    return Collections.unmodifiableList(ret);
  }

  private List<TaBusinessEntity> recursiveAddDeletes(List<TaBusinessEntity> ret,
                                                     Savepoint savepointToCheck) {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>recursiveAddDeletes()");
    // Appends this level's deletes, then recurses into deeper levels.
    ret.addAll(savepointToCheck.getDeletes());
    if (savepointToCheck.hasInnerSavepoint()) {
      recursiveAddDeletes(ret, savepointToCheck.innerSavepoint);
    }
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<recursiveAddDeletes(), ret=" + ret);
    return ret;
  }

  public Collection<TaBusinessEntity> getRegisteredBusinessEntities() {
    Collection<TaBusinessEntity> ret =
        Collections.unmodifiableCollection(BusinessEntityUtils.convertValuesToCollection(registeredBusinessEntities));
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<getRegisteredBusinessEntities(), return:" + ret);
    return ret;
  }

  public Collection<TaBusinessEntity> getObjectsAltered() {
    Collection<TaBusinessEntity> ret =
        Collections.unmodifiableCollection(BusinessEntityUtils.convertValuesToCollection(objectsAltered));
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<getObjectsAltered(), return:" + ret);
    return ret;
  }

  public boolean hasInnerSavepoint() {
    return (innerSavepoint != null);
  }

  @Override
  public String toString() {
    StringBuilder sbuff = new StringBuilder();
    // Prints this savepoint and every inner one below it, each indented one level deeper.
    printSavepoint(sbuff, 1, 1);
    return sbuff.toString();
  }

  String getName() {
    // Gives Object's class-and-hash form, since toString is overridden with the full dump.
    return super.toString();
  }

  protected void printSavepoint(StringBuilder buffer, int nLevel, int nestedNumber) {
    // nLevel sets the indentation; every inner savepoint is printed with nestedNumber 1 because
    // each level has at most one inner.
    String tabString = PrintArrayList.tabString(nLevel);
    buffer.append(tabString);
    buffer.append("SAVEPOINT ");
    buffer.append("(LEVEL: " + nLevel + ", InstanceNo=" + instanceNo + ")");
    buffer.append("." + TextUtils.LS);
    buffer.append(tabString);
    buffer.append("    (Nested Savepoint number is " + nestedNumber);
    buffer.append(")" + TextUtils.LS);

    // The workspace is read here, so a savepoint with no workspace cannot be printed.
    if ((workspace.getSavepoint() != null) && workspace.getSavepoint().equals(this)) {
      buffer.append(tabString);
      buffer.append("This is the Current Savepoint on its workspace");
      buffer.append(TextUtils.LS);
    }

    PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Locks pending:", locks);

    PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Locks executed:", locksExecuted);

    PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Unlocks pending:", unlocks);

    PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Unlocks executed:", unlocksExecuted);

    PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Registered BOs:", registeredBusinessEntities);

    PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Saves pending:", saves);

    PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Deletes pending:", deletes);

    PrintArrayList.printWorkspaceMoreInfo(buffer, nLevel, "Boxos stored:", boxos);

    PrintArrayList.printWorkspaceInfo(buffer, nLevel, "BOs altered (and thus cloned):",
                                      objectsAltered);

    // Raised only for the inner savepoint's dump, which prints its own inner in turn.
    nLevel++;

    if (hasInnerSavepoint()) {
      innerSavepoint.printSavepoint(buffer, nLevel, 1);
    }
  }

  /**
   * Assign the content of the value object passed in argument to every attribute of the same Class
   * in dest but for the BusinessEntityImpl Class's attributes which are declared transient.
   *
   * @param dest the object to update
   * @param source the source of the state
   * @exception WorkspaceException
   */

  private void assignState(BusinessEntity dest, BusinessEntity source) throws WorkspaceException {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>assignState(BusinessEntityImpl dest=" + dest + ", BusinessEntityImpl source=" + source
                  + ")");
    if (source == null) {
      String extraInfo = "Source object is null!";
      throw new WorkspaceException(new LocalizedMessage("SRV_ASSIGN_STATE", extraInfo));
    }
    if (dest == null) {
      String extraInfo = "Destination object is null!";
      throw new WorkspaceException(new LocalizedMessage("SRV_ASSIGN_STATE", extraInfo));
    }

    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("assign state");
      LOGGER.info("source: ");
      LOGGER.info(source.toString());
      LOGGER.info("dest: ");
      LOGGER.info(dest.toString());
    }

    // Walks from the runtime class of dest up through its superclasses. The loop stops after
    // processing BusinessEntity's own fields.
    Class cls = dest.getClass();
    Object value = null;
    boolean isBusinessEntityImplClass = false;
    do {
      Field[] flds = ClassResolver.getDeclaredFields(cls);

      if (cls == BusinessEntity.class) {
        isBusinessEntityImplClass = true;
      }

      for (Field fld : flds) {
        Field f = fld;
        f.setAccessible(true);
        int modifiers = f.getModifiers();

        // Transient fields are skipped only on BusinessEntity itself; transient fields of
        // subclasses are still copied.
        if (isBusinessEntityImplClass && Modifier.isTransient(modifiers)) {
          continue;
        }

        if (Modifier.isStatic(modifiers)) {
          continue;
        }

        // Final fields cannot be reassigned and are skipped. XmlObject fields are the exception,
        // because they are updated in place through setStateTo.
        if (Modifier.isFinal(modifiers) && !XmlObject.class.isAssignableFrom(f.getType())) {
          continue;
        }

        try {
          value = f.get(source);
          // Relations keep their owner. An existing destination relation takes the source state
          // and is re-owned. Without one, the source relation object itself is moved onto dest and
          // re-owned to it.
          if (value instanceof RelImpl && value != null) {
            // We need to keep the owner
            RelImpl<?> destRel = (RelImpl<?>) f.get(dest);
            RelImpl<?> srcRel = (RelImpl<?>) value;

            if (destRel == null) {
              srcRel.setOwner(dest);
              f.set(dest, srcRel);
            }
            else {
              destRel.assignState(srcRel);
              destRel.setOwner(dest);
            }
          }
          else if ((f.getName().equals("oneRels") || value instanceof Map)) {
            // maps are not copied here; oneRels are copied after the loop
            continue;
          } else if (XmlObject.class.isAssignableFrom(f.getType())) {
            // Handle ADIs
            XmlObject xmlObjectDestination = ((XmlObject) f.get(dest));
            XmlObject xmlObjectSource = ((XmlObject) f.get(source));

            // Fetch and set ADI using cached ADIs
            Object adi = synchronizedAdisGet(source, f);
            xmlObjectDestination.setStateTo(xmlObjectSource, adi);
          } else {
            fld.set(dest, value);
          }
        }
        catch (IllegalAccessException e) {
          Object[] info = { fld.getName(), cls, dest };
          throw new WorkspaceException(e, new LocalizedMessage("SRV_ILLEGAL_ACCESS", info));
        }
      }

      // After processing BusinessEntity the flag ends the loop, so fields of Object and above are
      // never touched.
      cls = cls.getSuperclass();
    }
    while (!isBusinessEntityImplClass);

    // extensions
    BusinessEntityInternal.assignClassExtensionsState(dest, source);

    /*
     * oneRels
     */
    // Copy the one relationships of the source into the destination
    Map<String, RelImpl> sourceOneRelsMap = BusinessEntityInternal.getOneRelsMap(source);
    Map<String, RelImpl> destOneRelsMap = BusinessEntityInternal.getOneRelsMap(dest);

    // The destination map's content is replaced wholesale. The same relation objects then sit in
    // both maps, and the loop below points their owner at dest.
    destOneRelsMap.clear();
    destOneRelsMap.putAll(sourceOneRelsMap);

    // Update the owner of each relationship
    for (String relKey : destOneRelsMap.keySet()) {
      destOneRelsMap.get(relKey).setOwner(dest);
    }

    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<assignState()");
  }

  private BusinessEntity getBOImpl(Object obj) {
    BusinessEntity be = null;
    // Anything that is not a TaBusinessEntity yields null.
    if (obj instanceof TaBusinessEntity) {
      be = BusinessEntityInternal.getBoImpl((TaBusinessEntity) obj);
    }
    return be;
  }

  public void setOuterSavepoint(Savepoint savepoint) {
    // The argument must not be null. It throws if the given savepoint already has an inner one.
    outerSavepoint = savepoint;
    outerSavepoint.addInnerSavepoint(this);
  }

  public void addBoxo(TaBusinessEntity taBo, TaBusinessEntity taBoClone) {

    // The clone is stored under the live entity. Then the payload of each XmlObject field is
    // cached, keyed by the entity's oid and field name, so assignState can hand it to setStateTo
    // on rollback.
    boxos.put(taBo, taBoClone);

    Collection<Field> fields = ClassResolver.getAllFieldsFrom(taBo.getClass());
    for (Field field : fields) {
      if (!XmlObject.class.isAssignableFrom(field.getType())) {
        continue;
      }
      try {
        field.setAccessible(true);
        XmlObject adiContainer = (XmlObject) field.get(taBo);
        // Only non-null payloads are cached; fields with none are left out of the table.
        Object adi = adiContainer.getObject(null);
        if (null != adi) {
          synchronizedAdisPut(taBo, field, adi);
        }
      } catch (IllegalArgumentException e) {
        LOGGER.error("Unable to cache adi for Business Entity: " + taBoClone.getOid() + " for the field: " + field.getName(), e);
      } catch (IllegalAccessException e) {
        LOGGER.error("Unable to cache adi for Business Entity: " + taBoClone.getOid() + " for the field: " + field.getName(), e);
      }
    }
  }

  public Map<TaBusinessEntity, TaBusinessEntity> getBoxos() {
    return Collections.unmodifiableMap(boxos);
  }

  public void clearBoxos() {
    // Only the entity-to-clone map is emptied; cached payloads stay until rollback calls
    // clearAdis.
    boxos.clear();
  }

  private synchronized void clearAdis() {
    // Synchronized with the put and get helpers so the table is never changed while read.
    adis.clear();
  }

  public BusinessEntity getBoxo(TaBusinessEntity bo) {
    return (BusinessEntity) boxos.get(bo);
  }

  public Savepoint getOuterSavepoint() {
    return this.outerSavepoint;
  }

  public boolean isAltered(Oid oid) {
    return objectsAltered.containsKey(oid);
  }

  /**
   * Copies the XML of every XmlObject attribute of the live boxo into the backed-up clone when it
   * differs, so that the clone reflects the latest XML changes.
   */
  private void checkXmlObjectChanged(BusinessEntity boxoSrc, BusinessEntity boxoDst) {
    // Without a stored boxo there is nothing to compare.
    if (boxoSrc == null) {
      return;
    }
    Object valueLive = null;
    Field f = null;
    XmlObject xmlObjectBackup = null;
    Xml xmlSrc = null;
    Xml xmlDst = null;
    try {
      Map mapFields = BusinessEntityInternal.getDeclaredFields(boxoSrc);

      Ta.getClassInformationManagerPojoImpl();

      // Only attributes whose declared type is an XmlObject are considered below. Each is matched
      // to a field by its decapitalised name.
      List<AttributeInformation> vanillaAttributes =
          ClassInformationManagerImpl.instance().getClassInformation(boxoSrc.getClassId())
              .getAllAttributeInformations(true, true, false, false);

      for (AttributeInformation attribute : vanillaAttributes) {
        if ((attribute != null) && (attribute.getDeclaredType() != null) && XmlObject.class.isAssignableFrom(attribute.getDeclaredType())) {
          f = (Field) mapFields.get(BusinessEntityUtils.decapitalise(attribute.getName()));
          f.setAccessible(true);

          valueLive = f.get(boxoSrc); // The live one

          if (valueLive != null && XmlObject.class.isAssignableFrom(valueLive.getClass())) {
            xmlObjectBackup = (XmlObject) f.get(boxoDst); // The backup one cloned
            xmlSrc = ((XmlObject) valueLive).getXml(); // The live one
            xmlDst = xmlObjectBackup.getXml(); // The backup one cloned
            // The three tests together cover every case where the two XML values differ, including
            // one being null. Both null or equal leaves the backup as it is. For example, a live
            // XML with a null backup is copied into the backup.
            if ((xmlDst != null && xmlSrc != null && !xmlDst.equals(xmlSrc)) ||
                (xmlDst == null && xmlSrc != null) ||
                (xmlDst != null && xmlSrc == null)) {
              xmlObjectBackup.setXml(xmlSrc);
            }
          }
        }
      }
    }
    catch (Exception ex) {
      LOGGER.error("Exception in Savepoint.checkXmlObjectChanged(..). Exception -> " + ex.toString());
    }
  }

  private synchronized Object synchronizedAdisPut(TaBusinessEntity taBo, Field field, Object adi) {
    // Returns the previous payload for the same oid string and field name, if any.
    return this.adis.put(taBo.getOid().toString(), field.getName(), adi);
  }

  private synchronized Object synchronizedAdisGet(BusinessEntity source, Field f) {
    // Returns null when nothing was cached for that oid string and field name.
    return this.adis.get(source.getOid().toString(), f.getName());
  }
}
