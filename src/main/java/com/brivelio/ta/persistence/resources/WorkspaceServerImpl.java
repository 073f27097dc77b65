/*
 * Server-side half of a workspace: it reads entities, their history and their relations from the
 * database, and it turns the pending saves, deletes, locks, unlocks and reservations handed in
 * through its constructors into one database transaction. commit sorts the pending maps into
 * transient saves, persistent saves and transient deletes, and gives each transient entity a
 * persistent oid. It hands saves and deletes to a PersistenceMapper, then, inside a deadlock retry
 * loop, writes a transaction record, clears reservations, executes the mapper, removes executed
 * locks, runs appended SQL and commits. The locking policy of the first entity found decides
 * whether commitLocks also writes lock rows during commit. On failure, commit rolls back, removes
 * committed lock rows and restores the transient oids it swapped in memory. commit, commitLocks,
 * rollback and rollbackLocks share the connection cached by getConnection, while the read methods
 * take their own connection per class.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BONotificationController;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.BusinessEntityUtils;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.history.HistoryException;
import com.brivelio.ta.history.TaBOHistoryEntries;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.WorkspaceSQLAppender;
import com.brivelio.ta.persistence.WorkspaceServer;
import com.brivelio.ta.reservations.ReservationException;
import com.brivelio.ta.reservations.ReservationService;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * See Workspace.
 */

class WorkspaceServerImpl implements WorkspaceServer {
  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(WorkspaceServerImpl.class.getName()));

  /**
   * Status values: NONE before a commit and after a failed one, COMMITTED once connection.commit
   * succeeds inside commit(), and ROLLEDBACK after rollback(), whether or not its cleanup
   * succeeded; only COMMITTED triggers listener notification.
   */
  private static final int WORKSPACE_NONE = 0;

  private static final int WORKSPACE_COMMITTED = 1;

  private static final int WORKSPACE_ROLLEDBACK = 2;

  /**
   * Used to look up the cached connection, the deadlock try count and the system date, and to
   * build every LocksCollection.
   */
  private String persistenceName;

  /**
   * Cached by getConnection and reused by commit, commitLocks, rollback and rollbackLocks; the
   * read methods never touch it and get their own connection by class id instead.
   */
  private Connection conn;

  private int status = WORKSPACE_NONE;

  /**
   * commitLocks reads each entity here with read() before any lock row is written, and then locks
   * them together with wsDontNeedToReadLocks.
   */
  private Map<Oid, TaBusinessEntity> wsNeedToReadLocks; // BOs that need to
  // be read when
  // committing the
  // workspace

  private Map<Oid, TaBusinessEntity> wsDontNeedToReadLocks; // BOs that don't
  // need to be read
  // when committing
  // the workspace

  private Map<Oid, TaBusinessEntity> wsUnlocks;

  /**
   * Under optimistic-pessimistic locking, commit also copies each entity from this map into
   * wsDontNeedToReadLocks so that it gets a lock row before its data is written.
   */
  private Map<Oid, TaBusinessEntity> wsPersistentSaves; // unhandled saves of

  // persistent object

  private Map<Oid, TaBusinessEntity> wsTransientSaves; // unhandled saves of

  // transient object

  private Map<Oid, TaBusinessEntity> wsDeletes;

  // internal holder of locks executed as part of
  // locking.
  private Map<Oid, TaBusinessEntity> wsLocksExecuted;

  // internal holder of reserved entities in the current workspace
  private Map<Oid, TaBusinessEntity> wsReservedEntities;

  // internal holder of Map of transient Oids to the persistent Oids assigned before commit action.
  private Map wsPreCommitTransientToPersistentOids;
  
  /*
   * The WorkspaceSQLAppender.
   */
  private WorkspaceSQLAppender wsSQLAppender;


  /**
   * Passed to mapper.execute during commit and, only after a successful commit, asked to notify
   * every BO listener.
   */
  private BONotificationController boNotificationController;

  // the WorkspaceClientImpl that this object belongs to
  private WorkspaceClientImpl workspaceClientImpl;

  /** constructor for persistence implementation. */
  WorkspaceServerImpl(String persistenceName) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>WorkspaceServerImpl(String persistenceName=" + persistenceName + ")");
    }
    // Only the name is set here; every pending map stays null, and so does the client workspace,
    // which switches off the workspace-membership checks.
    this.persistenceName = persistenceName;
  }

  /** constructor for persistence implementation with locks. */
  WorkspaceServerImpl(String persistenceName,
  		Map locksExecuted) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>WorkspaceServerImpl(String persistenceName=" + persistenceName
              + ",List locksExecuted=" + locksExecuted + ")");
    }
    this.persistenceName = persistenceName;
    // Only the executed locks are kept, so rollback and rollbackLocks have lock rows to remove
    // through removeLocksExecuted.
    this.wsLocksExecuted = locksExecuted;
  }

  /** constructor for persistence implementation with lock/unlock objects. */
  WorkspaceServerImpl(String persistenceName, Map unlocks,
  		Map needToReadLocks) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>WorkspaceServerImpl(String persistenceName=" + persistenceName
              + ",List unlocks=" + unlocks + ", List needToReadLocks=" + needToReadLocks + ")");
    }
    this.persistenceName = persistenceName;
    this.wsNeedToReadLocks = needToReadLocks;
    this.wsUnlocks = unlocks;
    // Created empty rather than left null, because commitLocks calls size() and values() on this
    // map in its optimistic-pessimistic branch without a null check.
    this.wsDontNeedToReadLocks = new LinkedHashMap<Oid, TaBusinessEntity>();
  }

  /**
   * Full constructor used for a commit. The maps are stored by reference, so entries that
   * commitLocks puts into wsLocksExecuted are visible to whoever passed that map in.
   * wsNeedToReadLocks and wsUnlocks stay null, and wsDontNeedToReadLocks stays null until commit
   * creates it.
   */
  WorkspaceServerImpl(WorkspaceClientImpl workspaceClientImpl, String persistenceName, Map locksExecuted,
      Map transientSaves, Map persistentSaves,  Map deletes, Map transientToPersistentOids,
      Map reservedEntities, Map wsSQLAppender, BONotificationController boNotificationController) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>WorkspaceServerImpl(WorkspaceClientImpl workspaceClientImpl="
              +  workspaceClientImpl + ",String persistenceName=" + persistenceName
              + ",List locksExecuted=" + locksExecuted
              + ", List transientSaves=" + transientSaves
              + ",List persistentSaves=" + persistentSaves
              + ", List deletes=" + deletes
              + "Map transientToPersistentOids = " + transientToPersistentOids
              + ", BONotificationController boNotificationController=" + boNotificationController
              + ")");
    }
    this.workspaceClientImpl = workspaceClientImpl;
    this.persistenceName = persistenceName;
    this.wsTransientSaves = transientSaves;
    this.wsPersistentSaves = persistentSaves;
    this.wsDeletes = deletes;
    this.wsLocksExecuted = locksExecuted;
    this.wsPreCommitTransientToPersistentOids = transientToPersistentOids;
    this.wsReservedEntities = reservedEntities;
    // The object passed as wsSQLAppender must also be a WorkspaceSQLAppender, or this cast throws
    // ClassCastException; executeAppendedSQL later calls isEmpty() on it.
    this.wsSQLAppender = (WorkspaceSQLAppender) wsSQLAppender;
    this.boNotificationController = boNotificationController;
  }

  /**
   * {@inheritDoc}
   * @see com.brivelio.ta.persistence.WorkspaceServer#read(com.brivelio.ta.bo.TaBusinessEntity)
   */
  public void read(TaBusinessEntity obo) throws WorkspaceException, PersistenceException,
      BOException {
    // Passes false, so a missing object is logged at ERROR before the
    // NoSuchPersistentObjectException is rethrown.
    read(obo, false);
  }

  /**
   * {@inheritDoc}
   * @see com.brivelio.ta.persistence.WorkspaceServer#read(com.brivelio.ta.bo.TaBusinessEntity,boolean)
   */
  public void read(TaBusinessEntity obo, boolean noSuchPersistentObjectErrorLog)
      throws WorkspaceException, PersistenceException, BOException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>read(BusinessEntity obo=" + obo.getOid()
              + ", boolean noSuchPersistentObjectErrorLog=" + noSuchPersistentObjectErrorLog + ")");
    }
    // The connection is chosen by the entity's class id rather than the cached conn, so each read
    // runs in its own short transaction that ends in the finally block.
    int id = obo.getClassId();
    Connection connection = Factory.getConnectionSupplier().getConnection(id);
    PersistenceMapper mapper = new PersistenceMapperImpl();
    try {
      // The flag also goes to the mapper; the catch below uses it only to decide whether to log.
      mapper.readBO(connection, obo, noSuchPersistentObjectErrorLog);
    } catch (NoSuchPersistentObjectException nspoe) {
      // The flag suppresses only this log line; the exception is still rethrown with its own type.
      if (!noSuchPersistentObjectErrorLog && LOGGER.isEnabledFor(Level.ERROR)) {
        LOGGER.error("Exception thrown while reading bo with oid:" + obo.getOid()
                + ". Rethrowing exception...", nspoe);
      }
      throw nspoe;
    } catch (PersistenceException pe) {
      if (LOGGER.isEnabledFor(Level.ERROR)) {
        LOGGER.error("Exception thrown while reading bo with oid:" + obo.getOid()
                + ". Rethrowing exception...", pe);
      }
      throw pe;
    } catch (Exception e) {
      // Any other exception, runtime ones included, is wrapped in a PersistenceException carrying
      // WS_ERROR_READING_BO and the entity's oid.
      String extraInfo = "Exception thrown while reading bo:" + obo.getOid();
      throw new PersistenceException(e, new LocalizedMessage("WS_ERROR_READING_BO", extraInfo));
    } finally {
      try {
        // Commit runs on success and on failure to end the read transaction before release. If it
        // throws, the new PersistenceException wraps only the SQLException and, as a finally-block
        // exception, replaces whatever the try block threw.
        connection.commit();
      } catch (SQLException sqlException) {
        String extraInfo = "Exception thrown while reading bo:" + obo.getOid();
        throw new PersistenceException(sqlException, new LocalizedMessage("WS_ERROR_READING_BO",
                extraInfo));
      } finally {
        // This sits in an inner finally so the connection goes back to the supplier even when the
        // commit throws.
        if (connection != null) {
          Factory.getConnectionSupplier().releaseConnection(connection);
        }

      }
    }
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<read()");
    }
  }

  /**
   * {@inheritDoc}
   * @see com.brivelio.ta.persistence.WorkspaceServer#readHistory(TaBOHistoryEntries)
   */
  public void readHistory(TaBOHistoryEntries obo) throws WorkspaceException, PersistenceException,
      BOException {

    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>readHistory(TaBOHistoryEntries obo=" + obo.getOid() + ")");
    }
    // The first failure is kept so that, if the commit in the finally block also fails, the
    // wrapped cause is that failure rather than the SQLException.
    Exception rootException = null;
    int id = obo.getClassId();
    Connection connection = Factory.getConnectionSupplier().getConnection(id);
    PersistenceMapper mapper = new PersistenceMapperImpl();
    try {
      mapper.readBOHistory(connection, obo);
    } catch (PersistenceException pe) {
      if (LOGGER.isEnabledFor(Level.ERROR)) {
        LOGGER.error("Exception thrown while reading bo history with oid:" + obo.getOid()
                + ". Rethrowing exception...", pe);
      }
      rootException = pe;
      throw pe;
    } catch (HistoryException e) {
      // HistoryException is rethrown with its own type and, unlike PersistenceException, is not
      // logged here.
      rootException = e;
      throw e;
    } catch (Exception e) {
      String extraInfo = "Exception thrown while reading history of bo:" + obo.getOid();
      rootException = e;
      throw new PersistenceException(e, new LocalizedMessage("WS_ERROR_READING_BO", extraInfo));
    } finally {
      try {
        // Same commit-then-release order as in read; with no earlier failure, rootException is
        // null and the SQLException becomes the cause.
        connection.commit();
      } catch (SQLException sqlException) {
        String extraInfo = "Exception thrown while reading history of bo:" + obo.getOid();
        throw new PersistenceException(rootException == null ? sqlException : rootException,
                new LocalizedMessage("WS_ERROR_READING_BO", extraInfo));
      } finally {
        if (connection != null) {
          Factory.getConnectionSupplier().releaseConnection(connection);
        }
      }
    }
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<readHistory()");
    }
  }

  /**
   * {@inheritDoc}
   * @see com.brivelio.ta.persistence.WorkspaceServer#read(com.brivelio.ta.bo.Rel,boolean)
   */
  public void read(Rel rel, boolean faultRel) throws WorkspaceException, PersistenceException,
      BOException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>read(Rel rel=" + rel + ", boolean faultRel=" + faultRel + ")");
    }
    Exception rootException = null;
    // The connection is chosen by the owning entity's class id. Every Rel passed in must be a
    // TaRel, because it is cast here and again for the mapper call.
    int id = ((TaRel) rel).getOwnerBoImpl().getClassId();
    Connection connection = Factory.getConnectionSupplier().getConnection(id);
    PersistenceMapper mapper = new PersistenceMapperImpl();
    try {
      mapper.readRel(connection, (TaRel) rel, faultRel);
    } catch (PersistenceException e) {
      if (LOGGER.isEnabledFor(Level.ERROR)) {
        LOGGER.error("Exception thrown while reading rel with owner id:" + rel.getOwnerOid()
                + ". Rethrowing exception...", e);
      }
      rootException = e;
      throw e;
    } catch (TaException e) {
      if (LOGGER.isEnabledFor(Level.ERROR)) {
        LOGGER.error("TAException", e);
      }
      rootException = e;
      throw new PersistenceException(e, new LocalizedMessage("WS_ERROR_READING_REL", rel
              .getOwnerOid()));
    } finally {
      try {
        connection.commit();
      } catch (SQLException sqlException) {
        // A commit failure here uses PERS_COMMIT_FAILED instead of the read message and keeps
        // rootException as the cause when there was one.
        String extraInfo = "Exception occured during read";
        throw new PersistenceException(rootException == null ? sqlException : rootException,
                new LocalizedMessage("PERS_COMMIT_FAILED", extraInfo));
      } finally {
        if (connection != null) {
          Factory.getConnectionSupplier().releaseConnection(connection);
        }
      }
    }
    LOGGER.info("<<read()");
  }

  /**
   * {@inheritDoc}
   * @see com.brivelio.ta.persistence.WorkspaceServer#save(com.brivelio.ta.bo.TaBusinessEntity)
   */
  @Override
  public void save(TaBusinessEntity obo) throws WorkspaceException, BOException {
    // This server takes pending saves, deletes, locks and unlocks only through its constructors'
    // maps; these single-entity calls throw UnsupportedOperationException on every call.
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   * @see com.brivelio.ta.persistence.WorkspaceServer#delete(com.brivelio.ta.bo.TaBusinessEntity)
   */
  @Override
  public void delete(TaBusinessEntity obo) throws WorkspaceException, BOException {
    throw new UnsupportedOperationException();

  }

  /**
   * {@inheritDoc}
   * @see com.brivelio.ta.persistence.WorkspaceServer#lock(com.brivelio.ta.bo.TaBusinessEntity)
   */
  @Override
  public void lock(TaBusinessEntity obo) throws WorkspaceException, BOException {
    throw new UnsupportedOperationException();

  }

  /**
   * {@inheritDoc}
   * @see com.brivelio.ta.persistence.WorkspaceServer#unlock(com.brivelio.ta.bo.TaBusinessEntity)
   */
  @Override
  public void unlock(TaBusinessEntity obo) throws WorkspaceException, BOException {
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   * @see com.brivelio.ta.persistence.WorkspaceServer#commit()
   */
  @Override
  public DateTime commit() throws UpdatedByAnotherUserException,
      AlreadyLockedException, WorkspaceException, PersistenceException, BOException {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>commit()");
    }

    // deleteBO and saveBO take no connection; the mapper receives one only in execute() inside the
    // retry loop below, and it also records the persistent-to-transient oid pairs used for undo.
    PersistenceMapper mapper = new PersistenceMapperImpl(workspaceClientImpl);

    DateTime lastUpdateDate = null;
    List transientSaves = new ArrayList();
    List transientDeletes = new ArrayList();
    List persistentBOs = new ArrayList();
    // The locking policy is taken once, from the class of the first entity found across transient
    // saves, then persistent saves, then deletes, and applies to the whole commit. For example, if
    // the first transient save belongs to a pessimistic class, every persistent save is treated as
    // pessimistic whatever its own class; -1 remains when no entity is found.
    int lockingPolicyClassID = -1;
    BusinessEntity boImpl;
    int lockingPolicy = -1;
    try {
      if (wsTransientSaves != null && wsTransientSaves.size() > 0) {
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("Building up transient saves...");
        }

        // The first build phase only fills local lists; nothing touches the database until the
        // connection is obtained after this try block.
        for (TaBusinessEntity be : wsTransientSaves.values()) {
          // Entries for which checkObject returns null are skipped, and the contains check keeps
          // each entity once in the list.
          boImpl = PersistenceUtils.checkObject(be);
          if (boImpl != null) {
            if (lockingPolicyClassID == -1) {
              lockingPolicyClassID = boImpl.getClassId();
              lockingPolicy = LocksCollection.getLockingPolicy(lockingPolicyClassID);
            }

            if (!transientSaves.contains(boImpl)) {
              if (LOGGER.isEnabledFor(Level.DEBUG)) {
                LOGGER.debug("Adding BO(" + boImpl.getOid() + ") to transient saves.");
              }
              transientSaves.add(boImpl);
            }
          }
        }
      }

      if (wsPersistentSaves != null && wsPersistentSaves.size() > 0) {
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("Building up persistent saves...");
        }

        for (TaBusinessEntity be : wsPersistentSaves.values()) {
          boImpl = PersistenceUtils.checkObject(be);
          if (boImpl != null) {
            if (lockingPolicyClassID == -1) {
              lockingPolicyClassID = boImpl.getClassId();
              lockingPolicy = LocksCollection.getLockingPolicy(lockingPolicyClassID);
            }

            if (!persistentBOs.contains(boImpl)) {
              if (LOGGER.isEnabledFor(Level.DEBUG)) {
                LOGGER.debug("Adding BO(" + boImpl.getOid() + ") to persistent saves.");
              }
              persistentBOs.add(boImpl);
            }
            // Under optimistic-pessimistic locking each persistent save also needs a lock row, so
            // it goes into wsDontNeedToReadLocks, which is created lazily here; commitLocks writes
            // those rows later in this commit.
            if (lockingPolicy == LOCKING_OPTIMISTIC_PESSIMISTIC) {
              LOGGER.info("Locking is optimistic-pessimistic...");
              if (wsDontNeedToReadLocks == null) {
                wsDontNeedToReadLocks = new LinkedHashMap<Oid, TaBusinessEntity>();
              }
              if (LOGGER.isEnabledFor(Level.DEBUG)) {
                LOGGER.debug("Adding BO(" + boImpl.getOid()
                        + ") to DontNeedToReadLocks.");
              }
              wsDontNeedToReadLocks.put(boImpl.getOid(), boImpl);
            }
          }
        }
      }

      if (wsDeletes != null && wsDeletes.size() > 0) {
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("Building up deletes...");
        }

        for (TaBusinessEntity be : wsDeletes.values()) {
          boImpl = PersistenceUtils.checkObject(be);

          // A delete of an entity bound to a different client workspace is dropped with a warning.
          // Unlike saves, no concurrent-guard exception applies here.
          if  (workspaceClientImpl != null && !isBOAllowedCommitInCurrentWS(boImpl,
              workspaceClientImpl)) {
            LOGGER.warn("WorkspaceBOCheck: Skipping marking BO " + boImpl.getOid()
                + " as deleted as not linked to current WS " + workspaceClientImpl
                + ". BO WS=" +  BusinessEntityInternal.getCurrentWorkspace(boImpl));
            continue;
          }

          if (lockingPolicyClassID == -1) {
            lockingPolicyClassID = boImpl.getClassId();
            lockingPolicy = LocksCollection.getLockingPolicy(lockingPolicyClassID);
          }

          // Persistent deletes go straight to the mapper. Transient ones have no row yet, so they
          // are only collected, marked deleted, and taken out of the transient saves in the next
          // phase.
          if (boImpl.isPersistent()) {
            mapper.deleteBO(boImpl);
          } else if (!transientDeletes.contains(boImpl)) {
            if (LOGGER.isEnabledFor(Level.DEBUG)) {
              LOGGER.debug("Adding BO(" + boImpl.getOid()
                      + ") to persistent deletes.");
            }
            // The recursive call below only appends transient aggregated children to
            // transientDeletes. They leave transientSaves in the marking loop after this phase,
            // which walks the grown list by index.
            transientDeletes.add(boImpl);
            //need to remove any aggregated rels that were added if the
            //entity was created and not yet persisted.
            //the method will cleanup both transient saves and deletes
            //lists recursively
            removeTransientAggregatedRels(boImpl, transientSaves, transientDeletes);
          }
            // Deleted entities, persistent or transient, also get a lock row under
            // optimistic-pessimistic locking.
            if (lockingPolicy == LOCKING_OPTIMISTIC_PESSIMISTIC) {
              LOGGER.info("Locking is optimistic-pessimistic...");
              if (wsDontNeedToReadLocks == null) {
                wsDontNeedToReadLocks = new LinkedHashMap<Oid, TaBusinessEntity>();
              }
              if (LOGGER.isEnabledFor(Level.DEBUG)) {
                LOGGER.debug("Adding BO(" + boImpl.getOid()
                        + ") to DontNeedToReadLocks.");
              }
              wsDontNeedToReadLocks.put(boImpl.getOid(), boImpl);
            }
        }
      }
    } catch (WorkspaceException wse) {
      // A build-phase failure undoes any oid swaps the mapper recorded and resets status before
      // rethrowing. A TaException other than WorkspaceException is wrapped with WS_COMMIT_FAILED
      // and this workspace's printout.
      resetTransientOids(mapper);
      status = WORKSPACE_NONE;
      throw wse;
    } catch (TaException wse) {
      resetTransientOids(mapper);
      status = WORKSPACE_NONE;
      throw new WorkspaceException(wse, new LocalizedMessage("WS_COMMIT_FAILED", toString()));
    }

    // The policy reaches the mapper before any save is handed over, so -1 is passed when the
    // workspace held no entity.
    mapper.setLockingPolicy(lockingPolicy);

    Connection connection = null;
    String transactionIdentifier = null;
    int dbType = -1;

    try {

      // set O/S deletes
      for (int i = 0; i < transientDeletes.size(); i++) {
        // This marking loop runs before oid assignment, so a transient entity that is both saved
        // and deleted leaves transientSaves here and never gets a persistent oid.
        boImpl = (BusinessEntity) transientDeletes.get(i);
        if (commitWSCheckMarkingTransientBOs("Deleted", boImpl)) {
          if (transientSaves.contains(boImpl)) {
            transientSaves.remove(boImpl);
          }
          BusinessEntityInternal.setDeleted(boImpl, true);
        }
      }

      // This is the cached conn. It serves oid generation here and starts the main transaction
      // below, and commitLocks obtains the same object through getConnection.
      connection = getConnection();
      // The database type is needed only by the transaction-history helpers for the insert and for
      // cleaning the temporary table.
      dbType = PersistenceUtils.getDatabaseType(connection);

      // set Persistent vs. Transient oids
      for (int i = 0; i < transientSaves.size(); i++) {
        boImpl = (BusinessEntity) transientSaves.get(i);
        if (commitWSCheckMarkingTransientBOs("Saved", boImpl)) {
          // reuse a persistent oid already assigned to this transient oid,
          // otherwise generate a new one
          Oid newOid = null;
          // A persistent oid assigned before commit for this transient oid is reused; otherwise
          // OidGenerator makes one on the connection. For example, if T1 maps to P9 in the
          // pre-commit map, T1 becomes P9, while T2 with no entry gets a newly generated oid.
          // Either way the pair is recorded in the mapper for later undo or flag clearing.
          if ((wsPreCommitTransientToPersistentOids != null) && (wsPreCommitTransientToPersistentOids.containsKey(boImpl.getOid()))) {
            newOid = (Oid) wsPreCommitTransientToPersistentOids.get(boImpl.getOid());
          } else {
            newOid = OidGenerator.newOid(boImpl, connection);
          }
          mapper.addPerToTransOid(newOid, boImpl.getOid());

          // The entity now carries its persistent oid and a persisting flag. On failure
          // resetTransientOids restores the transient oid and clears the flag; on success only the
          // flag is cleared.
          BusinessEntityInternal.setOid(boImpl, newOid);
          BusinessEntityInternal.setTransientBOPersisting(boImpl, true);
        }
      }

      // handle transient saves
      for (int i = 0; i < transientSaves.size(); i++) {
        boImpl = (BusinessEntity) transientSaves.get(i);
        // commitWSCheck lets a concurrent-guard entity from another workspace through; any other
        // entity from another workspace is skipped with a warning.
        if (commitWSCheck("transient", boImpl)) {
          mapper.saveBO(boImpl);
        }
      }


      // handle persistent saves
      for (int i = 0; i < persistentBOs.size(); i++) {
        boImpl = (BusinessEntity) persistentBOs.get(i);
        if (commitWSCheck("persistent", boImpl)) {
          mapper.saveBO(boImpl);
        }
      }

      // commitLocks writes and commits the lock rows on the same cached connection before the data
      // writes run. That is why a later failure removes them explicitly instead of relying on
      // rollback.
      if (lockingPolicy == LOCKING_OPTIMISTIC_PESSIMISTIC) {
        LOGGER.info("Locking policy is optimistic-pessimistic");
        commitLocks();
      }

      // Status is reset before the attempts, so only a successful connection.commit sets it to
      // COMMITTED, and only that value triggers notification after the finally block.
      status = WORKSPACE_NONE;
      // Each attempt decrements first: with a count of 3, attempts run with tryNum 2, 1 and 0, and
      // the remaining count goes to handleDatabaseLockException. With a count of 0 or less the
      // body never runs.
      int tryNum = PersistenceUtils.getDeadlockTryNum(persistenceName);
      while (tryNum >= 1) {
        tryNum--;
        try {
          // The database system date feeds both the transaction identifier and the transaction row
          // written for the current user.
          DateTime currentDateTime = PersistenceUtils.getSystemDate(persistenceName);

          transactionIdentifier = TransactionForHistoryUtils.getTransactionIdentifier(currentDateTime);
          User currentUser = TaContext.getCurrentUser();
          int transactionInsert = TransactionForHistoryUtils.insertTransactionDetails(dbType, transactionIdentifier, currentUser, currentDateTime, connection);
          // A non-positive insert count is only logged, and the attempt continues.
          if ((transactionInsert <= 0) && (LOGGER.isEnabledFor(Level.WARN)) ) {
            LOGGER.warn("WARNING: problem occured inserting transaction for commit");
          }

          // Reservations are cleared in the same transaction and before the mapped writes, so an
          // update-count mismatch throws before execute() runs.
          clearReservations(connection);


          // execute() writes the collected deletes and saves on this connection and returns the
          // date that commit returns.
          lastUpdateDate = mapper.execute(connection, boNotificationController);
          if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Mapper executed.");
          }

          // Executed lock rows are removed in the same transaction as the data, so their removal
          // commits only together with the data.
          removeLocksExecuted(connection);

          if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Locks removed.");
          }

          // Appended SQL runs after the mapped writes and lock removal, still before the single
          // commit.
          executeAppendedSQL(connection, wsSQLAppender);

          // The temporary transaction rows are deleted before the commit; a failed attempt deletes
          // them in the catch block as well.
          TransactionForHistoryUtils.clearTemporaryTable(connection, dbType, transactionIdentifier);

          connection.commit();
          status = WORKSPACE_COMMITTED;
          // The mapper's oid pairs are now final, so only the persisting flags are cleared and the
          // persistent oids stay on the entities.
          setTransientBOPersistingFlagsToFalse(mapper);
          if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Workspace committed");
          }
          break;
        } catch (Exception ex) {
          // clearTemporaryTable gets whatever identifier was set last, which is null if the first
          // attempt failed before getTransactionIdentifier returned.
          if (connection != null) {
            TransactionForHistoryUtils.clearTemporaryTable(connection, dbType, transactionIdentifier);
          }
          // The returned connection is the one the next attempt uses, so later attempts may run on
          // a different connection than the cached conn.
          connection = PersistenceUtils.handleDatabaseLockException(ex,
                  connection, tryNum, persistenceName);
        }
      }

    } catch (Exception commitException) {
      // Cleanup rolls back the data first. Under optimistic-pessimistic locking it then deletes
      // the lock rows that commitLocks already committed and commits that delete on its own.
      // Cleanup errors are logged and swallowed so that the caller still sees commitException.
      if (connection != null) {
        try {
          connection.rollback();
          if (lockingPolicy == LOCKING_OPTIMISTIC_PESSIMISTIC) {
             try {
            removeLocksExecuted(connection);
             connection.commit();
             } catch (Exception remLocksException) {
              connection.rollback();
              throw remLocksException;
           }
         }

        } catch (Exception cleanupException) {
          if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.error("Exception thrown whilst cleaning up after an initial Exception."
                    + "Not throwing this exception further. The Exception is:"
                    + cleanupException.toString()
                    + " Initial Exception was: " + commitException.toString());
            LOGGER.error(cleanupException);
          }
          if (lockingPolicy == LOCKING_OPTIMISTIC_PESSIMISTIC) {
            LOGGER.fatal("Temporary Locks used by OPTIMISTIC_PESSIMISTIC"
                    + " locking policy could not be removed from TLOCK. Exception: "
                    + cleanupException.toString());
          }
        }
      }

      try {
        if (connection !=  null) {
          // A failure here replaces commitException with a WorkspaceException about the temporary
          // table; the inner finally still restores transient oids and resets status.
          TransactionForHistoryUtils.clearTemporaryTable(connection, dbType, transactionIdentifier);
        }
      } catch (SQLException e) {
        String extraInfo = "Exception occurred while deleting from the temporary table";
        LOGGER.error(extraInfo);
        throw new WorkspaceException(e, new LocalizedMessage("WS_COMMIT_FAILED", extraInfo));
      } finally {
        resetTransientOids(mapper);
        status = WORKSPACE_NONE;
      }

      // UpdatedByAnotherUserException and WorkspaceException keep their type; anything else is
      // wrapped with WS_COMMIT_FAILED and this workspace's printout.
      if (commitException instanceof UpdatedByAnotherUserException) {
        throw (UpdatedByAnotherUserException) commitException;
      }

      if (commitException instanceof WorkspaceException) {
        throw (WorkspaceException) commitException;
      }

      throw new WorkspaceException(commitException, new LocalizedMessage("WS_COMMIT_FAILED", toString()));
    } finally {
      // Release happens on success and on failure. The conn field still references this
      // connection, and getConnection hands it out again unless isClosed() reports it closed.
      Factory.getConnectionSupplier().releaseConnection(connection);
      connection = null;
    }

    try {
      // postCommit is reached only when no exception left the commit. Its TaException is logged
      // and commit still returns the date.
      mapper.postCommit();
    } catch (TaException e) {
      if (LOGGER.isEnabledFor(Level.ERROR)) {
        LOGGER.error("Exception thrown by PersistenceMapper.postCommit() - processing continuing", e);
      }
    }

    // Listeners hear only about a commit whose connection.commit succeeded.
    if (status == WORKSPACE_COMMITTED) {
      boNotificationController.notifyAllBOListeners();
    }

    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<commit(), return:" + lastUpdateDate);
    }
    return lastUpdateDate;
  }

  /**
   * Relation metadata comes from the class information of the entity's class id, not from the
   * entity instance.
   */
  private List<RelInformation> getRelInformationsFromBusinessEntity(BusinessEntity boImpl) {
    ClassInformationManager cim = Ta.getClassInformationManagerImpl();
    ClassInformation ci = cim.getClassInformation(boImpl.getClassId());

    return ci.getRelInformations();
  }

  /**
   * A relation counts as an aggregation only when it is traversable and its aggregation text
   * parses as true. For example, "TRUE" gives true, while "yes" or null gives false, per
   * Boolean.parseBoolean.
   */
  private boolean isRelAnAggregation(RelInformation relInfo) {
    if (!relInfo.isTraversable()) {
      return false;
    }

    return Boolean.parseBoolean(relInfo.isAggregation());
  }

  /**
   * Both references and implementations are accepted; BusinessEntityUtils.getImpl turns either one
   * into the implementation.
   */
  private boolean isBusinessObject(Object bo) {
    return (bo instanceof BusinessEntityRef || bo instanceof BusinessEntity);
  }

  /**
   * For each aggregation relation of a transient entity being deleted, the pending additions are
   * checked, and the work recurses into each transient child collected. For example, deleting
   * transient order A whose aggregated relation added transient lines B and C, both pending saves,
   * appends B and C to transientDeletes and then scans their own aggregations.
   */
  private void removeTransientAggregatedRels(BusinessEntity boImpl, List transientSaves, List transientDeletes) {
    List<RelInformation> relInformations = getRelInformationsFromBusinessEntity(boImpl);
    for (RelInformation relInfo : relInformations) {
      if (!isRelAnAggregation(relInfo)) {
        continue;
      }
      TaRel rel = boImpl.getRelFieldValue(relInfo.getName(), true);
      removeTransientAggregatedRelsInAdditions(boImpl, rel, transientSaves, transientDeletes);
    }
  }

  private void removeTransientAggregatedRelsInAdditions(BusinessEntity boImpl, TaRel rel,
            List transientSaves, List transientDeletes) {

    // Only pending additions are inspected; members that are not business objects are skipped.
    for (Object addition : rel.getAdditions()) {
      if (!isBusinessObject(addition)) {
        continue;
      }

      BusinessEntity addBo = BusinessEntityUtils.getImpl(addition);
      // A transient child that is not a pending save is ignored. A persistent child aborts the
      // delete with PERS_DELETE_AGGREGATE, naming both the parent and the child oids.
      if (!addBo.isPersistent()) {
        if (transientSaves.contains(addBo)) {
          transientDeletes.add(addBo);
          removeTransientAggregatedRels(addBo, transientSaves, transientDeletes);
        }
      } else {
        //throw an error as we have an persistent BO in the rel.
        //cannot delete a persistent BO with existing aggregates
        StringBuilder extraInfo = new StringBuilder();
        extraInfo.append("A mix of Persistent and Transient entities exists in "
            + "aggregated rels. Removing transient business entity: ");
        extraInfo.append(boImpl.getOid());
        extraInfo.append(" with an aggregated rel in persistent entity: ");
        extraInfo.append(addBo.getOid());
        throw new PersistenceException(new LocalizedMessage("PERS_DELETE_AGGREGATE",
            extraInfo.toString()));
      }
    }
  }

  /**
   * Runs only after a successful database commit and clears the flag on every in-memory entity
   * recorded by the mapper. Failures are logged and do not affect the commit's result.
   */
  private void setTransientBOPersistingFlagsToFalse(PersistenceMapper mapper) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>resetTransientBOPersisting(PersistenceMapper mapper=" + mapper + ")");
    }

    try {
      Map<Oid, Oid> ptMap = mapper.getPersToTransOids();

      if (ptMap != null && !ptMap.isEmpty()) {
        Set<Oid> ptKeys = ptMap.keySet();
        Iterator<Oid> i = ptKeys.iterator();

        while (i.hasNext()) {
          Oid pOid = i.next();

          // The lookup uses the persistent oid because the entities already carry it; an entity no
          // longer in memory is skipped.
          TaBusinessEntity boRef = Factory.getObjectInMemory(pOid);
          if (boRef != null) {
            BusinessEntityInternal.setTransientBOPersisting(boRef, false);
          }
        }
      }
    } catch (TaException boe) {
      if (LOGGER.isEnabledFor(Level.ERROR)) {
        LOGGER.error("Error resetting transient BO Persisting.", boe);
      }
    }

    LOGGER.info("<<resetTransientBOPersisting()");
  }

  /**
   * One SQL statement clears all reservations of this workspace on the caller's connection. It
   * expects wsReservedEntities to be set, which only the full constructor does.
   */
  private void clearReservations(Connection connection) throws ReservationException {
    Collection<TaBusinessEntity> entitiesToUnreserve = wsReservedEntities.values();
    if (!entitiesToUnreserve.isEmpty()) {
      ReservationService reservationService = ReservationService.getInstance();
      String unreserveSQL = reservationService.getClearReservationsSQL(entitiesToUnreserve);
      // The update count must equal the number of reserved entities. For example, with 3 reserved
      // entities and 2 rows updated, a ReservationException is thrown inside commit's retry loop.
      if (PersistenceUtils.executeUpdateSQLStatement(connection, unreserveSQL) != entitiesToUnreserve.size()) {
        throw new ReservationException("Failed to clear one or more reservations. This happens when reservations are expired or stolen by another user.");
      }
    }

  }

/**
 * Check if a BO is allowed to be committed - BO and WS must match.
 * Logs warning if BO is not allowed to be committed.
 * <P>Current mandatory check - BO and WS must match.
 * @param boType BO type (e.g. transient)
 * @param boImpl BO to check
 * @return Is commit allowed or not
 */
  private boolean commitWSCheck(String boType, BusinessEntity boImpl) {
  // Example: with client workspace W1, an entity bound to W2 passes only as a concurrent guard,
  // while one bound to W1 or to no workspace passes without logging. With no client workspace
  // every entity passes.
  boolean valid = true;
  if (( workspaceClientImpl != null) && !isBOAllowedCommitInCurrentWS(boImpl,
                                                          workspaceClientImpl)) {
    //If Concurrent loads, where the parent load is introduced for concurrent checks
    //then it should be included in the saves
    if (BusinessEntityInternal.isConcurrentGuardOnlyInTx(boImpl)) {
      LOGGER.info("WorkspaceBOCheck: Including saving " + boType + " BO " + boImpl.getOid()
          + " that is not linked to current WS " + workspaceClientImpl
          + " as its a Concurrent Guard. CG BO WS=" + BusinessEntityInternal.getCurrentWorkspace(
                boImpl));
    } else {
      LOGGER.warn("WorkspaceBOCheck: Skipping saving " + boType + " BO " + boImpl.getOid()
          + " that is not linked to current WS " + workspaceClientImpl
          + ". BO WS=" + BusinessEntityInternal.getCurrentWorkspace(boImpl));
      valid = false;
    }
  }
  return valid;
}

  /**
   * Same test as commitWSCheck, used by the delete-marking and oid-assignment loops in commit;
   * only the log text differs.
   */
  private boolean commitWSCheckMarkingTransientBOs(String boType, BusinessEntity boImpl) {
    boolean valid = true;
    if (( workspaceClientImpl != null) && !isBOAllowedCommitInCurrentWS(boImpl,
        workspaceClientImpl)) {
      if (BusinessEntityInternal.isConcurrentGuardOnlyInTx(boImpl)) {
        LOGGER.info("WorkspaceBOCheck: Including saving " + boType + " BO " + boImpl.getOid()
            + " that is not linked to current WS " + workspaceClientImpl
            + " as its a Concurrent Guard. CG BO WS=" + BusinessEntityInternal
            .getCurrentWorkspace(boImpl));
      } else {
        LOGGER.warn("WorkspaceBOCheck: Skipping marking " + boType + " Saved BO " + boImpl
            .getOid()
            + " as not linked to current WS " + workspaceClientImpl
            + ". BO WS=" + BusinessEntityInternal.getCurrentWorkspace(boImpl));
        valid = false;
      }
    }
    return valid;
  }

  /**
   * Is BO allowed to be committed in the current WS (or saved/deleted).
   * @param bo BO to check
   * @param workspaceClientImpl current WS
   * @return Is BO allowed to be committed or not in the current WS
   */
  private boolean isBOAllowedCommitInCurrentWS(TaBusinessEntity bo,
                                               WorkspaceClientImpl workspaceClientImpl) {
    //Get the WorkspaceClientImpl that the WorkspaceBOImpl that the BO is linked too
    WorkspaceClientImpl currentWorkspace = BusinessEntityInternal.getCurrentWorkspace(bo);

    // only objects linked to the actual current WS or objects that are not
    // linked to any WS are allowed to be committed

    return (currentWorkspace == null || currentWorkspace.equals(workspaceClientImpl));
  }

  /**
   * Reset transient Oids on the pending BOEs to become transient again.
   **/
  private void resetTransientOids(PersistenceMapper mapper) {
    // Undo for a failed commit: each in-memory entity recorded by the mapper gets its transient
    // oid back and loses its persisting flag, so the entities look as they did before commit.
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>resetTransientOids(PersistenceMapper mapper=" + mapper + ")");
    }

    try {
      // The map is keyed by the persistent oid with the transient oid as value, as filled through
      // addPerToTransOid during commit.
      Map<Oid, Oid> ptMap = mapper.getPersToTransOids();

      if (ptMap != null && !ptMap.isEmpty()) {
        Set<Oid> ptKeys = ptMap.keySet();
        Iterator<Oid> i = ptKeys.iterator();

        while (i.hasNext()) {
          Oid pOid = i.next();

          TaBusinessEntity boRef = Factory.getObjectInMemory(pOid);
          if (boRef != null) {
            // Entities no longer in memory keep nothing to restore, since getObjectInMemory
            // returns null for them and they are skipped.
            Oid tOid = ptMap.get(pOid);
            BusinessEntityInternal.setOid(boRef, tOid);
            BusinessEntityInternal.setTransientBOPersisting(boRef, false);
          }
        }
      }
    } catch (TaException boe) {
      // The error is logged and not rethrown, so callers go on to throw their own exception.
      if (LOGGER.isEnabledFor(Level.ERROR)) {
        LOGGER.error("Error resetting transient OIDs on their BOEs. Rethrowing exception...", boe);
      }
    }

    LOGGER.info("<<resetTransientOids()");
  }

  /**
   * {@inheritDoc}
   * @see com.brivelio.ta.persistence.WorkspaceServer#rollback()
   */
  @Override
  public void rollback() throws WorkspaceException, PersistenceException, BOException {
    LOGGER.info(">>rollback()");

    Connection connection = null;
    try {
      // Removes every executed lock row and commits it on the cached connection; pending saves and
      // deletes are not used here.
      connection = getConnection();
      removeLocksExecuted(connection);
      connection.commit();
    } catch (Exception e) {
      if (connection != null) {
        try {
          connection.rollback();
        } catch (SQLException se) {
          if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.error("Exception thrown while rolling back connection. Ignoring exception...");
            LOGGER.error(se);
          }
        }
      }
      String extraInfo = "Exception thrown while rolling back workspace:" + this;
      throw new WorkspaceException(e, new LocalizedMessage("WS_ROLLBACKLOCKS_FAILED", extraInfo));
    } finally {
      Factory.getConnectionSupplier().releaseConnection(connection);
      connection = null;
      // ROLLEDBACK is set even when the lock removal throws, because it sits in the finally block.
      status = WORKSPACE_ROLLEDBACK;
    }

    LOGGER.info("<<rollback()");
  }

  /**
   * {@inheritDoc}
   * @see com.brivelio.ta.persistence.WorkspaceServer#commitLocks()
   */
  @Override
  public void commitLocks() throws WorkspaceException, PersistenceException, BOException,
      AlreadyLockedException {
    LOGGER.info(">>commitLocks()");

    // Nothing happens unless at least one of the three lock maps has entries.
    if (((wsNeedToReadLocks != null) && (wsNeedToReadLocks.size() > 0))
            || ((wsDontNeedToReadLocks != null) && (wsDontNeedToReadLocks.size() > 0))
            || ((wsUnlocks != null) && (wsUnlocks.size() > 0))) {
        Connection connection = null;
        BusinessEntity boImpl = null;
        LocksCollection lc = null;
        int lockingPolicy = -1;

      try {
        LOGGER.info("Reading BOs in the NeedToReadLocks list...");
        // Entities needing a read are read first, each on its own per-class connection; a failing
        // read aborts before any lock row is written.
        commitBatchReads(wsNeedToReadLocks);

        // The policy comes from the first entity of the first non-empty map, checked in the order
        // needToRead, dontNeedToRead, unlocks.
        if (wsNeedToReadLocks != null && (wsNeedToReadLocks.size() > 0)) {
          boImpl = PersistenceUtils.checkObject(wsNeedToReadLocks.values().iterator().next());
        } else if (wsDontNeedToReadLocks != null && (wsDontNeedToReadLocks.size() > 0)) {
          boImpl = PersistenceUtils.checkObject(wsDontNeedToReadLocks.values().iterator().next());
        } else if (wsUnlocks != null && (wsUnlocks.size() > 0)) {
          boImpl = PersistenceUtils.checkObject(wsUnlocks.values().iterator().next());
        }

        lockingPolicy = LocksCollection.getLockingPolicy(boImpl.getClassId());

        // Under any other policy no LocksCollection is built, and nothing is written or committed.
        if ((lockingPolicy == LOCKING_PESSIMISTIC)
                || (lockingPolicy == LOCKING_OPTIMISTIC_PESSIMISTIC)) {
          // The collection gathers all lock and unlock entries first and writes them only in
          // execute().
          lc = new LocksCollection(persistenceName);

          if (wsNeedToReadLocks != null) {
            lc.lock(wsNeedToReadLocks.values());
          }

          if (wsDontNeedToReadLocks != null) {
            lc.lock(wsDontNeedToReadLocks.values());
          }

          if (wsUnlocks != null) {
            lc.unlock(wsUnlocks.values());
          }

          // Same retry scheme as commit: decrement, try, and let handleDatabaseLockException
          // supply the connection for the next attempt.
          int tryNum = PersistenceUtils.getDeadlockTryNum(persistenceName);
          connection = getConnection();
          while (tryNum >= 1) {
            tryNum--;
            try {
              lc.execute(connection);

              connection.commit();
              // After the lock rows commit, optimistic-pessimistic entries are recorded in
              // wsLocksExecuted so that commit, rollback or rollbackLocks can delete them later.
              // This requires wsLocksExecuted to be non-null.
              if (lockingPolicy == LOCKING_OPTIMISTIC_PESSIMISTIC) {
                LOGGER.info("Locking policy is optimistic-pessimistic.");
                if (wsDontNeedToReadLocks.size() > 0) {
                  Collection<TaBusinessEntity> businessEntities = wsDontNeedToReadLocks
                      .values();
                  for (TaBusinessEntity businessEntity : businessEntities) {
                    boImpl = PersistenceUtils.checkObject(businessEntity);
                    if (LOGGER.isEnabledFor(Level.DEBUG)) {
                      LOGGER.debug("Adding BO(" + boImpl.getOid()
                          + ") to the locksExecuted list.");
                    }

                    wsLocksExecuted.put(boImpl.getOid(), boImpl);
                  }
                }
              }
              break;
            } catch (Exception ex) {
              connection = PersistenceUtils.handleDatabaseLockException(ex, connection,
                  tryNum, persistenceName);
            }
          }
        }
      } catch (Exception e) {
        // The rollback is attempted and its own failure only logged; AlreadyLockedException and
        // PersistenceException keep their type, and other exceptions are wrapped with
        // WS_COMMITLOCKS_FAILED.
        try {
          if (connection != null) {
            connection.rollback();
          }
        } catch (SQLException se) {
          if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.error("Exception thrown while rolling back connection. Ignoring exception...",
                    se);
          }
        }

        if (e instanceof AlreadyLockedException) {
          if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.error("Exception thrown while committing locks. Rethrowing exception...", e);
          }
          throw (AlreadyLockedException) e;
        }

        if (e instanceof PersistenceException) {
          if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.error("Exception thrown while committing locks. Rethrowing exception...", e);
          }
          throw (PersistenceException) e;
        }

        String extraInfo = "Exception thrown while committing locks(Locks collection="
                + lc
                + "). Rethrowing exception...";
        throw new WorkspaceException(e, new LocalizedMessage("WS_COMMITLOCKS_FAILED", extraInfo));
      } finally {
        // Under optimistic-pessimistic locking, commit obtained this same cached connection before
        // calling here and keeps using it, so it is not released here.
        if (lockingPolicy != LOCKING_OPTIMISTIC_PESSIMISTIC) {
          Factory.getConnectionSupplier().releaseConnection(connection);
        }
        connection = null;
        }
    }

    LOGGER.info("<<commitLocks()");
  }

  /**
   * {@inheritDoc}
   * @see com.brivelio.ta.persistence.WorkspaceServer#rollbackLocks()
   */
  @Override
  public void rollbackLocks() throws WorkspaceException, PersistenceException, BOException {
    LOGGER.info(">>rollbackLocks()");

    Connection connection = null;

    try {
      // Same steps as rollback, but status is left unchanged.
      connection = getConnection();
      removeLocksExecuted(connection);
      connection.commit();
    } catch (Exception e) {
      if (connection != null) {
        try {
          connection.rollback();
        } catch (SQLException se) {
          if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.error("Exception thrown while rolling back connection. Ignoring exception...", se);
          }
        }
      }
      String extraInfo = "Exception thrown while rolling back locks. Rethrowing exception...";
      throw new WorkspaceException(e, new LocalizedMessage("WS_ROLLBACKLOCKS_FAILED", extraInfo));
    } finally {
      Factory.getConnectionSupplier().releaseConnection(connection);
      connection = null;
    }
    LOGGER.info("<<rollbackLocks()");
  }

  /**
   * Deletes the executed lock rows on the caller's connection without committing; each caller
   * commits or rolls back itself.
   */
  private void removeLocksExecuted(Connection connection) throws PersistenceException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>removeLocksExecuted(Connection connection=" + connection + ")");
    }
    // With no executed locks this is a no-op and opens nothing.
    if ((wsLocksExecuted != null) && (wsLocksExecuted.size() > 0)) {
      try {
        LocksCollection lc = new LocksCollection(persistenceName);
        lc.unlock(wsLocksExecuted.values());
        lc.execute(connection);
      } catch (AlreadyLockedException e) {
        String extraInfo = "Exception thrown while removing locks...";
        throw new PersistenceException(e, new LocalizedMessage("WS_REMOVE_LOCKS_FAILED", extraInfo));
      }
    }
    LOGGER.info("<<removeLocksExecuted()");
  }

  private Connection getConnection() throws PersistenceException {
    LOGGER.info(">>getConnection()");

    try {

      // The connection is created lazily and then reused across calls until it reports closed.
      if (conn == null) {
        conn = Factory.getConnectionSupplier().getConnection(persistenceName);
      } else {
        boolean isClosed = true;
        try {
          isClosed = conn.isClosed();
        } catch (NullPointerException npe) {
          // a NullPointerException from isClosed() is treated as a closed connection,
          // so a new connection is obtained
        }
        // A closed connection is replaced with a new one from the supplier and cached in its
        // place.
        if (isClosed) {
          conn = Factory.getConnectionSupplier().getConnection(persistenceName);
        }
      }

      LOGGER.info("<<getConnection(),return:" + conn);
      return conn;
    } catch (SQLException se) {
      String extraInfo = "Exception thrown while getting connection.";
      throw new PersistenceException(se, new LocalizedMessage("PERS_GET_CONNECTION_FAILED",
              extraInfo));
    }
  }

  /**
   * Prints the workspace.
   */
  @Override
  public String toString() {
    // The printout includes the cached connection and every pending map, and it is used in error
    // messages from commit and rollback.
    StringBuilder buffer = new StringBuilder(1024);

    buffer.append("WORKSPACE IMPL:\n");
    buffer.append("CONNECTION     : " + conn + "\n");
    printWorkspace(buffer, 1);

    return buffer.toString();
  }

  /**
   * Prints the contents of the workspace into a buffer.
   *
   * @param buffer
   *   the buffer to write the workspace content to
   * @param nLevel
   *   the level of the workspace whose clients are written to the buffer
   */
  private void printWorkspace(StringBuilder buffer, int nLevel) {
    // Each map is printed at the same level under its own heading; PrintArrayList is given the
    // maps as they are, null ones included.
    PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Locks executed:",
        wsLocksExecuted);
    PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Persistent saves pending:",
        wsPersistentSaves);
    PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Transient saves pending:",
        wsTransientSaves);
    PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Deletes pending:", wsDeletes);
    PrintArrayList.printWorkspaceInfo(buffer, nLevel,
        "Locks pending (that don't need to be read):", wsDontNeedToReadLocks);
    PrintArrayList.printWorkspaceInfo(buffer, nLevel, "Locks pending (that need to be read):",
        wsNeedToReadLocks);
    PrintArrayList.printWorkspaceInfo(buffer, nLevel, "UnLocks pending:",
        wsUnlocks);
    PrintArrayList.printWorkspaceMap(buffer, nLevel, "Pre commit transient to Persistent Oids: ",
        wsPreCommitTransientToPersistentOids);
  }

  /**
   * Commits the read(BO) method for BOs read as part of locking.
   *
   * @exception BOException
   *   if reading a BO fails
   * @exception PersistenceException
   *   if an underlying exception occurs during read or persistence operations
   * @param reads
   *   List of BOEs that were read as part of locking policy
   */
  public void commitBatchReads(List reads) throws BOException, PersistenceException {
    // Each entity is read through read(), so each gets its own per-class connection and commit;
    // the first failure stops the remaining reads.
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>commitBatchReads(List reads=" + reads + ")");
    }
    BusinessEntity boImpl = null;

    if (reads != null) {
      LOGGER.info("Reading BOs for the batch reads list passed...");

      int size = reads.size();

      for (int i = 0; i < size; i++) {
        // List elements go through checkObject before reading, just like map values in the other
        // overload.
        boImpl = PersistenceUtils.checkObject(reads.get(i));
        this.read(boImpl);
      }
    }
  }

  /**
   * Commits the read(BO) method for the BOs in the given map.
   *
   * @param reads
   *   Map of BOEs to read, keyed by Oid
   */
  public void commitBatchReads(Map<Oid, TaBusinessEntity> reads) throws BOException,
      PersistenceException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>commitBatchReads(List reads=" + reads + ")");
    }
    BusinessEntity boImpl = null;

    // A null map reads nothing; entries are read in the map's iteration order.
    if (reads != null) {
      for (TaBusinessEntity be : reads.values()) {
        boImpl = PersistenceUtils.checkObject(be);

        this.read(boImpl);
      }
    }
  }
  
  /**
   * Execute each sql statement appended to the workspace using the given <code>Connection</code>...
   * 
   * @param conn The Connection to use.
   * @param wsSQLAppender The WorkspaceSQLAppender.
   * @throws Exception If an error occurs whilst attempting to execute the SQL statement(s).
   */
  private void executeAppendedSQL(Connection conn, WorkspaceSQLAppender wsSQLAppender) throws Exception {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(">>executeAppendedSQL(conn=" + conn + ", wsSQLAppender=" + wsSQLAppender + ")");
    }
    // wsSQLAppender must be non-null; when it is empty nothing runs, and otherwise its statements
    // run on the commit connection before the temporary table is cleared.
    if ( ! wsSQLAppender.isEmpty() ) {
      List<String> sqlStatements = wsSQLAppender.getSQLStatements();
      PersistenceUtils.executeUpdateRawSQLStatements(conn, sqlStatements);
    }
  }

}
