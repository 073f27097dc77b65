/*
 * Collects one transaction's changes in memory and writes them to the database in a fixed order
 * when execute runs. saveBO and deleteBO turn entity changes into pending inserts, pending updates
 * and per-class delete lists. They also walk each entity's rel informations, so link changes reach
 * the right rows, the many-to-many and 1:x link store, or cascade deletes of aggregated entities.
 * execute runs updates, partition-ID updates of many-to-many rows, inserts, link rows and finally
 * deletes, in batches built by SQL statement plugins; postCommit then runs the entities' post-save
 * and post-delete hooks, and reset empties the pending state.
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
import com.brivelio.ta.bo.RelException;
import com.brivelio.ta.bo.RelImpl;
import com.brivelio.ta.bo.RelInternal;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.history.TaBOHistoryEntries;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.UnionAllQuery;
import com.brivelio.ta.persistence.WorkspaceBase;
import com.brivelio.ta.util.CollectionUtils;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.OidHolder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Instance state builds up across saveBO and deleteBO calls and is emptied only by reset, which
 * postCommit calls; no member is synchronized.
 */
public class PersistenceMapperImpl implements PersistenceMapper {

    /** Logger for this class */
    private static final Logger LOGGER = Logger.getLogger(LogUtils
            .loggerName(PersistenceMapperImpl.class.getName()));

    /** Logger used only for statistical information . */
    private static final Logger STATS = Logger.getLogger(LogUtils
            .loggerNameStats(PersistenceMapperImpl.class.getName()));

    /**
     * Passed unchanged to the insert, update and delete statement plugins; it is optimistic
     * locking until setLockingPolicy changes it.
     */
    private int lockingPolicy = WorkspaceBase.LOCKING_OPTIMISTIC;

    // INTERNAL ELEMENTS
    /**
     * Stores the business entities for insert.
     */
    private Map<Oid, PersistentEntity> inserts;

    /**
     * Stores the business entities for update.
     */
    private Map<Oid, PersistentEntity> updates;

    /**
     * Stores the business entities for deletion.
     */
    private Map<Integer, List<TaBusinessEntity>> deletes;

    /**
     * Handles all operations related to NON aggregation relationships -
     * MM,1,M1.
     */
    private PersistentRels perRels;

    /** The results of an executed query will be stored in this list. */
    private List queryResults;

    /** Stores persistent to transient oid mappings. */
    private Map<Oid, Oid> perToTransOids;
    
    /**
     * Rels whose additions and deletions were turned into pending work; execute clears them only
     * after all its writes have run, so the sets stay intact while that work is executed.
     */
    private List<TaRel> relsMarkedForClearingAdditionsAndDeletions = new ArrayList<TaRel>();

    /** Stores an initial query of system date for this transaction. */
    private DateTime timestamp;

    /*Keeps the list of the BOEs in the instance of 
     *{@link com.brivelio.ta.persistence.resources.PersistentEntity} that 
     * deleted during a commit.*/
    
    private Map<BusinessEntity,List<BusinessEntity>> bosForNotifications;
    
    /**
     * Attribute name whose change makes executeAllMMTablePartitionIDUpdates ask the MM statement
     * plugin for row updates.
     */
    private static final String PARTITIONID = "partitionID";

	/**
	 * Null when built with the no-argument constructor; the workspace checks in deleteBO, saveRel,
	 * saveToSide and deleteRelWSCheck run only when it is set, while saveBO passes it to
	 * isBOAllowedCommitInCurrentWS either way.
	 */
	private WorkspaceClientImpl workspaceClientImpl;

    /**
     * PersistenceMapperImpl constructor.
     */
    public PersistenceMapperImpl() {
        // Both constructors create the link store and the oid map up front, while inserts, updates
        // and deletes stay null until first used.
        this.perRels = new PersistentRelsImpl();
        this.perToTransOids = new HashMap<Oid, Oid>();
    }

    /**
     * PersistenceMapperImpl constructor.
     * @param workspaceClientImpl The current Workspace Client.
     */
    public PersistenceMapperImpl(WorkspaceClientImpl workspaceClientImpl) {
        // Kept for the workspace checks and for clearing rel additions and deletions at the end of
        // execute.
        this.workspaceClientImpl = workspaceClientImpl;
        this.perRels = new PersistentRelsImpl();
        this.perToTransOids = new HashMap<Oid, Oid>();
    }
    /**
     * Returns the locking policy.
     * 
     * @return int
     * @uml.property name="lockingPolicy"
     */
    @Override
    public int getLockingPolicy() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getLockingPolicy(), return:" + this.lockingPolicy);
        }
        return lockingPolicy;
    }

    /**
     * Sets the locking policy.
     * 
     * @param lockingPolicy
     *            an int
     * @uml.property name="lockingPolicy"
     */
    @Override
    public void setLockingPolicy(int lockingPolicy) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setLockingPolicy(int lockingPolicy="
                    + lockingPolicy + ")");
        }
        // No validation: any int is stored and later handed to the statement plugins as the
        // locking policy.
        this.lockingPolicy = lockingPolicy;
    }

    /**
     * Saves the BO.
     * 
     * @param bo
     *            a TaBusinessEntity.
     * @throws TaException
     *             if an exception occurs.
     */
    @Override
    public void saveBO(TaBusinessEntity bo) throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>saveBO(TaBusinessEntity bo=" + bo.getOid() + ")");
        }

        // getBoImpl resolves the implementation behind the entity; every later step in this method
        // works on that implementation rather than on the argument.
        BusinessEntity boImpl = BusinessEntityInternal.getBoImpl(bo);

        // Need boImpl for postOnSave.
        BusinessEntityInternal.preSave(boImpl);

        // check if persistent
        PersistenceUtils.checkIsPersistent(boImpl.getOid());

        // Attribute changes go to a PersistentEntity from getSavePersistentEntity, which picks the
        // insert or update map by whether the oid is registered in the persistent-to-transient
        // mapping.
        if (boImpl.isAttributeDirty()) {
            this.saveBOAttributes(boImpl);
        }

        if (BusinessEntityInternal.isRelDirty(boImpl)) {
        	// The condition reduces to not-guarded or allowed: rel changes are skipped only for an
        	// entity flagged concurrent-guard-only-in-tx that belongs to another workspace. With
        	// no workspace client set, such an entity passes only if it has no workspace of its
        	// own.
        	if (!BusinessEntityInternal.isConcurrentGuardOnlyInTx(boImpl)
        	|| (BusinessEntityInternal.isConcurrentGuardOnlyInTx(boImpl)
        	&& isBOAllowedCommitInCurrentWS(boImpl, this.workspaceClientImpl))) {
        		this.saveBORelAttributes(boImpl);
        	}
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<saveBO()");
        }
    }

    /**
     * Deletes the BO.
     * 
     * @param bo
     *            a TaBusinessEntity.
     * @throws TaException
     *             if an exception occurs.
     */
    @Override
    public void deleteBO(TaBusinessEntity bo) throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>deleteBO(TaBusinessEntity bo=" + bo.getOid() + ")");
        }

        // The value from BusinessEntityUtils.getImpl is replaced by the branch below: a reference
        // yields its implementation, and any other entity is cast directly.
        BusinessEntity boImpl =  BusinessEntityUtils.getImpl(bo);
        if (bo instanceof BusinessEntityRef) {
            boImpl = ((BusinessEntityRef) bo).getBoImpl();
        } else {
            boImpl = (BusinessEntity) bo;
        }

        // Without a workspace client no check runs. With one, an entity bound to a different
        // workspace either aborts with WorkspaceException or is skipped with a warning, as
        // commitWSCheckOnRelsThrowsException decides; a skipped entity is neither queued for
        // deletion nor are its rels touched.
        if ((this.workspaceClientImpl != null) 
        && (!isBOAllowedCommitInCurrentWS(boImpl, this.workspaceClientImpl))) {
            if (WorkspaceClientImpl.commitWSCheckOnRelsThrowsException()) {
                String message = "Error Deleting BO " + boImpl.getOid() + " that is not linked"
                + " to current WS " + this.workspaceClientImpl + ". BO WS="
                + BusinessEntityInternal.getCurrentWorkspace(boImpl);
                throw new WorkspaceException(message);
            } else {
                LOGGER.warn("WorkspaceBOCheck: Skipping Deleting BO " + boImpl.getOid() 
                + " that is not linked to current WS " + this.workspaceClientImpl
                + ". BO WS=" + BusinessEntityInternal.getCurrentWorkspace(boImpl));
            }
        } else {
            // Order matters: the pre-delete hook runs first, the oid must be persistent, the
            // entity joins its class's delete list, and only then are its rels handled. That last
            // step can call deleteBO again for aggregated members, so deletes cascade down the
            // aggregation tree.
            BusinessEntityInternal.preInternalDelete(boImpl);
            // check if persistent
            PersistenceUtils.checkIsPersistent(boImpl.getOid());
            this.addToDeletes(boImpl);
            this.deleteBORelAttributes(boImpl);
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<deleteBO()");
        }
    }

    /**
     * Reads the BO.
     * 
     * @param conn
     *            a Connection.
     * @param bo
     *            a TaBusinessEntity.
     * @throws TaException
     *             if an exception occurs.
     */
    @Override
    public void readBO(Connection conn, TaBusinessEntity bo)
            throws TaException {
        // Delegates with error logging for a missing row turned off.
        this.readBO(conn, bo, false);
    }

    /**
     * Reads the BO.
     * 
     * @param conn
     *            a Connection.
     * @param bo
     *            a TaBusinessEntity.
     * @param noSuchPersistentObjectErrorLog
     *            a boolean.
     * @throws TaException
     *             if an exception occurs.
     */
    @Override
    public void readBO(Connection conn, TaBusinessEntity bo,
            boolean noSuchPersistentObjectErrorLog) throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>readBO(Connection conn="
                            + conn
                            + ",TaBusinessEntity bo=" + bo.getOid()
                            + ", boolean noSuchPersistentObjectErrorLog="
                            + noSuchPersistentObjectErrorLog + ")");
        }
        
        // The persistence check throws for a transient oid before the read plugin is reached.
        BusinessEntity boImpl = BusinessEntityInternal.getBoImpl(bo);
        
        // check if persistent
        PersistenceUtils.checkIsPersistent(boImpl.getOid());

        // The read plugin fills the implementation; the logging flag passes through unchanged.
        PersistencePlugins.getReadStatement().readBO(
                conn, boImpl, noSuchPersistentObjectErrorLog);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<readBO()");
        }
    }

    /**
     * Reads the BO History.
     * 
     * @param conn
     *            a Connection.
     * @param bo
     *            a TaBOHistoryEntries.
     * @throws TaException
     *             if an exception occurs.
     */
    @Override
    public void readBOHistory(Connection conn, TaBOHistoryEntries bo)
            throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>readBOHistory(Connection conn="
                            + conn + ",TaBOHistoryEntries bo="
                            + bo.getOid() + ")");
        }

        // Unlike readBO there is no persistence check; the history entries object goes straight to
        // the read plugin.
        PersistencePlugins.getReadStatement().readBOHistory(conn, bo);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<readBOHistory()");
        }
    }

    /**
     * Reads the Rel.
     * 
     * @param conn
     *            a Connection.
     * @param rel
     *            a TaRel.
     * @param faultRel
     *            a boolean.
     * @throws TaException
     *             if an exception occurs.
     */
    @Override
    public void readRel(Connection conn, TaRel rel, boolean faultRel)
            throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>readBO(Connection conn=" + conn + ",TaRel rel="
                    + rel + ",boolean faultRel=" + faultRel + ")");
        }

        // Delegates directly with faultRel passed through; no exit is logged.
        PersistencePlugins.getReadStatement().readRel(conn, rel, faultRel);
    }

    /*
     (non-Javadoc)
     * @see com.brivelio.ta.persistence.resources.PersistenceMapper#query(
     * java.sql.Connection, int,
     * com.brivelio.ta.persistence.Query)
     */
    @Override
    public int query(Connection conn, int classId, Query qry) throws TaException {
         if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>query(Connection conn=" + conn
                    + ",int classId=" + classId + ",Query qry="
                    + LogUtils.getSqlLog(qry) + ")");
        }
    	// The read plugin receives this mapper as well as the connection, and the int returned is
    	// whatever the plugin reports.
    	return PersistencePlugins.getReadStatement().query(this, conn, classId, qry);
    }
    
    /*
    (non-Javadoc)
    * @see com.brivelio.ta.persistence.resources.PersistenceMapper#unionQuery(
    * java.sql.Connection, int,
    * com.brivelio.ta.persistence.UnionAllQuery)
    */
   @Override
   public int unionQuery(Connection conn, int classId, UnionAllQuery qry) throws TaException {
        if (LOGGER.isInfoEnabled()) {
           LOGGER.info(">>query(Connection conn=" + conn
                   + ",int classId=" + classId + ",Query qry="
                   + LogUtils.getSqlLog(qry) + ")");
       }
   	// Same as query, but the plugin takes its arguments in a different order: mapper, query,
   	// connection, class id.
   	return PersistencePlugins.getReadStatement().unionQuery(this, qry, conn, classId);
   }


    /**
     * Returns the query results.
     * 
     * @return List
     * @uml.property name="queryResults"
     */
    @Override
    public List getQueryResults() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getQueryResults(), return:" + this.queryResults);
        }
        // Returned as stored, without a copy; null until setQueryResults is called, and reset does
        // not clear it.
        return queryResults;
    }

    /**
     * Sets the query results.
     * 
     * @param queryResults
     *            a List.
     * @uml.property name="queryResults"
     */
    @Override
    public void setQueryResults(List queryResults) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setQueryResults(List queryResults="
                    + queryResults + ")");
        }
        this.queryResults = queryResults;
    }

    /**
     * Verifies whether the persistent oid is registered in the persistent
     * to transient oid mapping.
     * 
     * @param oid
     *            an Oid.
     * @return a boolean.
     * @throws PersistenceException
     *             if an exception occurs.
     */
    @Override
    public boolean isInPersToTransOids(Oid oid)
            throws PersistenceException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>isInPersToTransOids(Oid oid=" + oid + ")");
        }

        // Only persistent oids may be looked up; a transient one raises PERS_INVALID_USAGE, which
        // also makes getSavePersistentEntity reject transient oids.
        if (oid.isTransient()) {
        	String extraInfo = "Oid is not persistent. Rethrowing exception...";
        	throw new PersistenceException(new LocalizedMessage("PERS_INVALID_USAGE", extraInfo));
        }

        // A hit means the oid was registered through addPerToTransOid; getSavePersistentEntity
        // sends such oids to the insert map and all others to the update map.
        if (this.perToTransOids.containsKey(oid)) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("<<isInPersToTransOids(), return:true");
            }
            return true;
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<isInPersToTransOids(), return:false");
        }
        return false;
    }

    /**
     * Adds a persistent to transient Oid map.
     * 
     * @param per
     *            an Oid.
     * @param tran
     *            an Oid.
     * @throws PersistenceException
     *             if an exception occurs.
     */
    @Override
    public void addPerToTransOid(Oid per, Oid tran)
            throws PersistenceException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addPerToTransOid(Oid per=" + per
                    + ", Oid tran=" + tran + ")");
        }
        // check if persistent
        PersistenceUtils.checkIsPersistent(per);

        // Registering the same persistent oid again replaces the earlier transient oid; reset
        // empties the whole map.
        this.perToTransOids.put(per, tran);
    }

    /**
     * Returns a read-only map of persistent and transient oids.
     * 
     * @return a Map.
     */
    @Override
    public Map<Oid, Oid> getPersToTransOids() {
        // The wrapper is a live read-only view, so later registrations and the clear in reset show
        // through it.
        Map<Oid, Oid> map = Collections
                .unmodifiableMap(this.perToTransOids);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getPersToTransOids(), return:" + map);
        }
        return map;
    }

    /**
     * Returns the date-time on the associated database.
     * 
     * @param classID
     *            an int.
     * @return a DateTime.
     * @throws PersistenceException
     *             if an exception occurs.
     */
    @Override
    public DateTime getTimestamp(int classID)
            throws PersistenceException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>getTimestamp(int classID=" + classID + ")");
        }
        // The first call fetches the database system date for the given class and caches it; later
        // calls return that value whatever class id they pass, until reset sets it back to null.
        // For example, if postSave runs for a class 5 entity before a class 7 entity, both get the
        // date queried for class 5.
        if (this.timestamp == null) {
            this.timestamp = PersistenceUtils.getSystemDate(classID);
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getTimestamp(), return:" + this.timestamp);
        }
        return this.timestamp;
    }

    /**
     * Executes the commit.
     * 
     * @param conn
     *            a Connection.
     * @param boNotificationController
     * 				An object corresponding to the notification controller .
     * @return a DateTime.
     * @throws UpdatedByAnotherUserException
     *             if an exception occurs.
     * @throws TaException
     *             if an exception occurs.
     */
    @Override
    public DateTime execute(Connection conn,BONotificationController boNotificationController)
            throws UpdatedByAnotherUserException, TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>execute(Connection conn=" + conn + ")");
        }
        // Resolved once per execute and passed to the insert and update plugins, which build their
        // statements for that database type.
        int dbType = PersistenceUtils.getDatabaseType(conn);
        
        // Clearing the map first makes the controller's first call build getEntitiesModified from
        // the pending inserts, updates and deletes, because that method uses the notification map
        // only when it is non-empty.
        this.bosForNotifications = null;
        boNotificationController.addBOsModifiedInWorkSpace(this);
        
        // Updates run first; a batch that reports no matching row ends the commit with
        // UpdatedByAnotherUserException before any insert, link or delete of this execute is
        // written.
        executeAllUpdates(conn, dbType);

        // Partition-ID changes of many-to-many rows follow the entity updates, using the same
        // update map.
        executeAllMMTablePartitionIDUpdates(conn, dbType);

        // Inserts run in batches of the configured commit size; any batch that reports failure
        // aborts with PERS_SAVE_FAILED.
        executeAllInserts(conn, dbType);
        
        if ( boNotificationController.isBoNotificationActive())
        	{
        		this.bosForNotifications = new HashMap<BusinessEntity, List<BusinessEntity>>();
        	}
        
        // Relation rows are written after updates and inserts so both ends of each link already
        // exist; the notification map is created first only when notifications are active, and
        // otherwise the field stays null.
        this.perRels.execute(conn,this.bosForNotifications);

        // The controller is called a second time only when notifications are active and the link
        // step recorded entries; this time getEntitiesModified builds its result from the
        // notification map instead of the pending maps.
        if (( boNotificationController.isBoNotificationActive())
		&& (bosForNotifications.size() > 0 ))
	      {
	      	boNotificationController.addBOsModifiedInWorkSpace(this);
	      }
   	
//        DELETE LAST!!!!
        executeAllDeletes(conn);

        // Reached only after every write step succeeded; an exception earlier in execute leaves
        // the marked rels' additions and deletions as they were.
        clearAdditionAndDeletionOfRels();
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<execute(), return:" + this.timestamp);
        }
        // Returns the timestamp cached by getTimestamp during this transaction, which is still
        // null if nothing requested it.
        return this.timestamp;
    }

    /**
     * This method is used to execute all the deletes.
     * 
     * @param conn
     *            a Connection.
     * @throws UpdatedByAnotherUserException
     *             if an exception occurs.
     */
    private void executeAllDeletes(final Connection conn)
            throws UpdatedByAnotherUserException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("executeAllDeletes(Connection conn=" + conn
                    + ") - start");
        }
        // Executing deletes
        if (deletes != null) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Executing deletes...");
            }
            long startTime = System.currentTimeMillis();

            // One deleteBOs call per class id, each with that class's whole list and the current
            // locking policy; two classes with 3 and 5 entities make two calls.
            if (!deletes.keySet().isEmpty()) {
                Iterator<Integer> iter = deletes.keySet().iterator();
                while (iter.hasNext()) {
                    Integer classId = iter.next();
                    List boList = deletes.get(classId);
                    PersistencePlugins.getDeleteStatement()
                            .deleteBOs(conn, boList, getLockingPolicy());
                }
            }
            
            // The count logged is deletes.size(), the number of classes, not the number of
            // entities.
            if (STATS.isInfoEnabled()) {
                long exeTime = System.currentTimeMillis()
                        - startTime;
                StringBuffer methodInfo = new StringBuffer();
                LogUtils.logStatsMethodExit(STATS,
                        "executeAllDeletes()", exeTime, deletes
                                .size(), 0, methodInfo);
            }                
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("executeAllDeletes(Connection) - end");
        }
    }

    /**
     * This method is used to execute all the inserts.
     * 
     * @param conn
     *            a Connection.
     * @param dbType
     *            a int.
     */
    private void executeAllInserts(final Connection conn, 
            final int dbType) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("executeAllInserts(Connection conn="
                    + conn + ", int dbType=" + dbType + ") - start");
        }

        if (inserts != null) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Executing inserts...");
            }
            long startTime = System.currentTimeMillis();
            // Read on each execute. With a batch size of 100 and 250 inserts, batches run after
            // the 100th and 200th statement and the last 50 go in the final call below; a batch
            // size of zero makes the modulo throw ArithmeticException.
            final int COMMIT_BATCH_SIZE = IPersistenceConfig.getCommitBatchSize();
            Collection<PersistentEntity> insertsColl = inserts.values();
            Iterator<PersistentEntity> iter = insertsColl.iterator();
            int insertStatementsCreated = 0;
            // executeInserts empties this map after each batch, so the same map is refilled for
            // the next one.
            Map<PersistentEntity, SQLStatement> perEntitysToSQLStatements = new HashMap<PersistentEntity, SQLStatement>();
            while (iter.hasNext()) {
                PersistentEntity persistentEntity = iter.next();
                SQLStatement stmt = PersistencePlugins
                        .getInsertStatement().saveBO(dbType,
                                persistentEntity, lockingPolicy);
                // Keyed by entity, so the statement order within a batch follows this HashMap's
                // iteration, not the order of the inserts map.
                perEntitysToSQLStatements.put(persistentEntity, stmt);
                insertStatementsCreated++;
                if ((insertStatementsCreated % COMMIT_BATCH_SIZE) == 0) {
                    executeInserts(conn, perEntitysToSQLStatements);
                }
            }
            if (perEntitysToSQLStatements.size() > 0) {
                executeInserts(conn, perEntitysToSQLStatements);
            }

            if (STATS.isInfoEnabled()) {
                long exeTime = System.currentTimeMillis()
                        - startTime;
                StringBuffer methodInfo = new StringBuffer();
                LogUtils.logStatsMethodExit(STATS,
                        "executeAllInserts()", exeTime, inserts
                                .size(), 0, methodInfo);
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info("executeAllInserts(Connection, int) - end");
        }
    }

    /**
     * @param conn
     * @param perEntitysToSQLStatements
     */
    private void executeInserts(final Connection conn,
            final Map<PersistentEntity, SQLStatement> perEntitysToSQLStatements) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info("executeInserts(Connection conn="
                            + conn
                            + ", Map<PersistentEntity,SQLStatement> perEntitysToSQLStatements="
                            + toLogMap(perEntitysToSQLStatements) + ") - start");
        }
        long startTime = System.currentTimeMillis();
        // add all sql statements to executions
        if (perEntitysToSQLStatements.size() > 0) {
            // Statements are executed first, then executePreparedSaves gets the same map; because
            // of the &&, prepared saves are skipped once the first step reports false.
            List<SQLStatement> insertStmts = new ArrayList<SQLStatement>(
                    perEntitysToSQLStatements.values());
               
              boolean inserted = PersistenceUtils
                      .executeUpdateSQLStatements(conn, insertStmts);
              inserted = inserted
                      && PersistenceUtils.executePreparedSaves(conn,
                              perEntitysToSQLStatements);
              // Any false result fails the whole batch with PERS_SAVE_FAILED listing every oid in
              // it, not only the ones whose row was not written.
              if (!inserted) {
                  List<Oid> oidList = buildOidErrorList(perEntitysToSQLStatements);
                  String extraInfo = "Error saving BOEs, updateCount <= 0:\n" + oidList;
                  throw new PersistenceException(new LocalizedMessage(
                          "PERS_SAVE_FAILED",
                          extraInfo));
              }
        }
        if (STATS.isInfoEnabled()) {
            long exeTime = System.currentTimeMillis() - startTime;
            StringBuffer methodInfo = new StringBuffer();
            LogUtils.logStatsMethodExit(STATS, "executeInserts()",
                    exeTime, perEntitysToSQLStatements.size(), 0, methodInfo);
        }
        // Clearing the caller's map lets executeAllInserts reuse it for the next batch and leaves
        // only leftovers for its final size check.
        perEntitysToSQLStatements.clear();
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info("executeInserts(Connection, Map<PersistentEntity,SQLStatement>) - end");
        }
    }

    /**
     * This method is used to execute all the updates.
     * 
     * @param conn
     *            a Connection.
     * @param dbType
     *            a int.
     * @throws UpdatedByAnotherUserException
     *             if an exception occurs.
     */
    private void executeAllUpdates(final Connection conn, 
            final int dbType) throws UpdatedByAnotherUserException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("executeAllUpdates(Connection conn="
                    + conn + ", int dbType=" + dbType + ") - start");
        }

        if (updates != null) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Executing updates...");
            }
            long startTime = System.currentTimeMillis();
            final int COMMIT_BATCH_SIZE = IPersistenceConfig.getCommitBatchSize();
            Collection<PersistentEntity> updatesColl = updates.values();
            Iterator<PersistentEntity> iter = updatesColl.iterator();
            int updateStatementsCreated = 0;
            Map<PersistentEntity, SQLStatement> perEntitysToSQLStatements = new HashMap<PersistentEntity, SQLStatement>();
            while (iter.hasNext()) {
                PersistentEntity persistentEntity = iter.next();
                // Entities with nothing to save, or whose oid already sits in the delete list of
                // its class, produce no update statement.
                if (persistentEntity.hasSomethingToSave()
                        && !deletesContainsBO(persistentEntity)) {
                    SQLStatement stmt = PersistencePlugins
                            .getUpdateStatement().saveBO(dbType,
                                    persistentEntity, lockingPolicy);
                    perEntitysToSQLStatements.put(persistentEntity, stmt);
                    updateStatementsCreated++;
                }
                // The check runs for every entity, even one that produced no statement: while the
                // counter is 0 or stays on a multiple of the batch size, executeUpdates is called
                // with an empty map, which only logs statistics and clears it.
                if ((updateStatementsCreated % COMMIT_BATCH_SIZE) == 0) {
                    executeUpdates(conn, perEntitysToSQLStatements);
                }
            }
            if (perEntitysToSQLStatements.size() > 0) {
                executeUpdates(conn, perEntitysToSQLStatements);
            }
            if (STATS.isInfoEnabled()) {
                long exeTime = System.currentTimeMillis()
                        - startTime;
                StringBuffer methodInfo = new StringBuffer();
                LogUtils.logStatsMethodExit(STATS,
                        "executeAllUpdates()", exeTime, updates
                                .size(), 0, methodInfo);
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info("executeAllUpdates(Connection, int) - end");
        }
    }

    /**
     * This method is used to execute all the updates for MMTable partitionID updates.
     * 
     * @param conn
     *            a Connection.
     * @param dbType
     *            a int.
     * @throws UpdatedByAnotherUserException
     *             if an exception occurs.
     */
    private void executeAllMMTablePartitionIDUpdates(final Connection conn, 
            final int dbType) throws UpdatedByAnotherUserException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("executeAllMMTablePartitionIDUpdates(Connection conn="
                    + conn + ", int dbType=" + dbType + ") - start");
        }

        if (updates != null) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Executing MMTable PartitionID updates...");
            }
            long startTime = System.currentTimeMillis();
            final int COMMIT_BATCH_SIZE = IPersistenceConfig.getCommitBatchSize();
            Collection<PersistentEntity> updatesColl = updates.values();
            Iterator<PersistentEntity> iter = updatesColl.iterator();
            int updateStatementsCreated = 0;
            List<PersistentEntity> entities = new ArrayList<PersistentEntity>();
            List<SQLStatement> sqlStatements = new ArrayList<SQLStatement>();
            while (iter.hasNext()) {
                PersistentEntity persistentEntity = iter.next();
                // Only a loaded entity with something to save, not queued for deletion and whose
                // partitionID attribute changed is considered; the MM plugin returns the
                // statements for that entity's many-to-many rows, possibly none.
                if (persistentEntity != null
                        && persistentEntity.getBoImpl() != null
                        && persistentEntity.hasSomethingToSave()
                        && !deletesContainsBO(persistentEntity)
                        && persistentEntity.getBoImpl().hasAttributeChanged(
                                PARTITIONID)) {
                    List<SQLStatement> stmtsForEntity = 
                        PersistencePlugins.getRelMMStatement().updateMMRelPartitionIDs(conn,
                                persistentEntity.getBoImpl());
                    if (stmtsForEntity.size() > 0) {
                        entities.add(persistentEntity);
                        sqlStatements.addAll(stmtsForEntity);
                        updateStatementsCreated += stmtsForEntity.size();
                    }                   
                }
                // The counter adds whole per-entity statement lists, so it can pass a multiple
                // without landing on it: with a batch size of 100, moving from 98 to 103 triggers
                // no flush, and those statements wait for the next exact multiple or the final
                // call.
                if ((updateStatementsCreated  % COMMIT_BATCH_SIZE) == 0) {
                    // Passing false means statements that change no row are accepted;
                    // executeUpdates clears sqlStatements itself, and the entity list is cleared
                    // here.
                    executeUpdates(conn, entities, sqlStatements, false);
                    entities.clear();
                }
            }
            // Leftovers are flushed by statement count, since the entity list only feeds error
            // reporting.
            if (sqlStatements.size() > 0) {
                executeUpdates(conn, entities, sqlStatements, false);
            }
            if (STATS.isInfoEnabled()) {
                long exeTime = System.currentTimeMillis()
                        - startTime;
                // This stats line also records the number of statements, while the count argument
                // is still the size of the update map.
                StringBuffer methodInfo = new StringBuffer("Number Update statements = " 
                        + updateStatementsCreated);
                LogUtils.logStatsMethodExit(STATS,
                        "executeAllMMTablePartitionIDUpdates()", exeTime, updates
                                .size(), 0, methodInfo);
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info("executeAllMMTablePartitionIDUpdates(Connection, int) - end");
        }
    }

    
    /**
     * @param conn
     * @param perEntitysToSQLStatements
     * @throws UpdatedByAnotherUserException 
     */
    private void executeUpdates(final Connection conn,
            final Map<PersistentEntity, SQLStatement> perEntitysToSQLStatements) 
    throws UpdatedByAnotherUserException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info("executeUpdates(Connection conn="
                            + conn
                            + ", Map<PersistentEntity,SQLStatement> perEntitysToSQLStatements="
                            + toLogMap(perEntitysToSQLStatements) + ") - start");
        }
        long startTime = System.currentTimeMillis();
        // add all sql statements to executions
        if (perEntitysToSQLStatements.size() > 0) {
            List<SQLStatement> updateStmts = new ArrayList<SQLStatement>(
                    perEntitysToSQLStatements.values());
            // Same two steps as for inserts: plain statements first, then prepared saves, the
            // second skipped once the first reports false.
            boolean updated = PersistenceUtils
                    .executeUpdateSQLStatements(conn, updateStmts);

            updated = updated
                    && PersistenceUtils.executePreparedSaves(conn,
                            perEntitysToSQLStatements);
            // A false result is reported as UpdatedByAnotherUserException with key
            // PERS_NOT_SYNCHRONIZED, carrying the current user's id and every oid in the batch.
            if (!updated) {
            	Object[] info = new Object[2];
            	info[0] = TaContext.getCurrentUser().getUserId();
            	info[1] = buildOidErrorList(perEntitysToSQLStatements);
                throw new UpdatedByAnotherUserException(new LocalizedMessage(
                        "PERS_NOT_SYNCHRONIZED", info));
            }
        }
        if (STATS.isInfoEnabled()) {
            long exeTime = System.currentTimeMillis() - startTime;
            StringBuffer methodInfo = new StringBuffer();
            LogUtils.logStatsMethodExit(STATS, "executeUpdates()",
                    exeTime, perEntitysToSQLStatements.size(), 0, methodInfo);
        }
        // Clearing lets executeAllUpdates keep filling the same map for later batches.
        perEntitysToSQLStatements.clear();
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info("executeUpdates(Connection, Map<PersistentEntity,SQLStatement>) - end");
        }
    }

    /**
     * Updates the entities based on the SQL statement.
     * 
     * @param conn - The connection to use.
     * @param entities - The list of entities that may have updates.
     * @param updateStmts - The list of SQL statement associated with the entities to be updated.
     * @param throwExceptionIfUpdateDoesNothing - Controls if exceptions should be thrown
     * if the update does nothing.
     * @throws UpdatedByAnotherUserException
     */
    private void executeUpdates(Connection conn,
            List<PersistentEntity> entities, List<SQLStatement> updateStmts,
            boolean throwExceptionIfUpdateDoesNothing) throws UpdatedByAnotherUserException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("executeUpdates(Connection conn="
                    + conn + ", List<SQLStatement> entities = " + entities
                    + ", List<SQLStatement> updateStmts="
                    + LogUtils.getSqlLog(updateStmts)
                    + ", boolean throwExceptionIfUpdateDoesNothing = " + throwExceptionIfUpdateDoesNothing
                    + ") - start");
        }
        long startTime = System.currentTimeMillis();
        // add all sql statements to executions
        if (updateStmts.size() > 0) {
             // Only executeUpdateSQLStatements runs here; this overload has no prepared-save step.
             boolean updated = PersistenceUtils.executeUpdateSQLStatements(conn, updateStmts);
          
            // The flag decides whether a false result is an error; the partition-ID path passes
            // false, so updates that touch no row go through without an exception.
            if (throwExceptionIfUpdateDoesNothing && !updated) {
            	Object[] info = new Object[2];
            	info[0] = TaContext.getCurrentUser().getUserId();
            	info[1] = buildOidErrorList(entities);
                throw new UpdatedByAnotherUserException(new LocalizedMessage(
                        "PERS_NOT_SYNCHRONIZED", info));
            }
        }
        if (STATS.isInfoEnabled()) {
            long exeTime = System.currentTimeMillis() - startTime;
            StringBuffer methodInfo = new StringBuffer();
            LogUtils.logStatsMethodExit(STATS, "executeUpdates(List)",
                    exeTime, updateStmts.size(), 0, methodInfo);
        }
        // Empties the caller's statement list in place; clearing the entity list is left to the
        // caller.
        updateStmts.clear();
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info("executeUpdates(Connection, List<PersistentEntity>, List<SQLStatement>) - end");
        }
    }

    /**
     * Perform operations on save.
     * 
     * @throws BOException
     *             if an exception occurs.
     * @throws TaContextException
     *             if an exception occurs.
     * @throws PersistenceException
     */
    @Override
    public void postCommit() throws BOException, TaContextException,  PersistenceException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>postCommit()");
        }

        // Post-save hooks run for updates, then inserts, then post-delete hooks, all before reset;
        // each postSave gets the transaction's single cached timestamp, fetched now if execute
        // never requested it.
        executePostSave(updates);
        executePostSave(inserts);
        executePostDelete();

        // reset/clear all 'tx-data' from memory, after commit
        reset();

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<postCommit()");
        }
    }

    private void executePostDelete() {

        // Walks every class's delete list and calls postInternalDelete on each entity, casting
        // each element to BusinessEntity.
        if (deletes != null) {

            Iterator<List<TaBusinessEntity>> iter = deletes.values()
                    .iterator();

            while (iter.hasNext()) {
                List boeList = (List) iter.next();
                int size = boeList.size();
                for (int i = 0; i < size; i++) {
                    BusinessEntity be = (BusinessEntity)boeList.get(i);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Post deleting bo "
                                + be.getOid() + ")");
                    }
                    BusinessEntityInternal.postInternalDelete(be);
                }
            }
        }
    }

    private void executePostSave(Map<Oid, PersistentEntity> saves)
            throws BOException, TaContextException, PersistenceException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>executePostSave(Map saves=" + saves + ")");
        }

        // Executing posts.:
        if (saves != null) {
            Iterator<PersistentEntity> iter = saves.values().iterator();
            PersistentEntity persistentEntity = null;
            while (iter.hasNext()) {
                persistentEntity = iter.next();
                // Entities without a loaded implementation are skipped; only loaded ones receive
                // postSave.
                if (persistentEntity.getBoImpl() != null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Post saving bo "
                                + persistentEntity.getOid() + "...");
                    }
                    int classId = persistentEntity.getOid().getClassId();
                    // getTimestamp caches on first use, so this class id matters only for the
                    // first entity processed in the transaction.
                    DateTime correctDate = getTimestamp(classId);
                    BusinessEntityInternal.postSave(persistentEntity.getBoImpl(), 
                    			correctDate);
                }
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<executePostSave()");
        }
    }

    /**
     * Builds the oid list for the error message from the map's keys; an empty map yields an empty
     * list.
     */
    private List<Oid> buildOidErrorList(Map<PersistentEntity,
            SQLStatement> perEntitiesToSQLStmts) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>buildOidErrorList(Map perEntitiesToSQLStmts="
                            + toLogMap(perEntitiesToSQLStmts) + ")");
        }
        List<Oid> retList = new ArrayList<Oid>();
        if (!perEntitiesToSQLStmts.isEmpty()) {
            Iterator<PersistentEntity> iter = perEntitiesToSQLStmts
                    .keySet().iterator();
            while (iter.hasNext()) {
                PersistentEntity entity = iter.next();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Adding bo " + entity.getOid() + "...");
                }
                retList.add(entity.getOid());
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<buildOidErrorList(), return:" + retList);
        }
        return retList;
    }
    
    /**
     * List variant for the partition-ID path, where entities and statements are kept apart rather
     * than in one map.
     */
    private List<Oid> buildOidErrorList(List<PersistentEntity> entities) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>buildOidErrorList(List<PersistentEntity entities="
                    + entities + ")");
        }
        List<Oid> retList = new ArrayList<Oid>();
        for (PersistentEntity entity : entities) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Adding bo " + entity.getOid() + "...");
            }
            retList.add(entity.getOid());
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<buildOidErrorList(List), return:" + retList);
        }
        return retList;
    }

    /**
     * Reset the mapper.
     */
    public void reset() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>reset()");
        }
        // The maps are emptied but kept, so later saves reuse them; queryResults,
        // bosForNotifications and the marked rels list are left as they are.
        if (this.inserts != null) {
            this.inserts.clear();
        }
        if (this.updates != null) {
            this.updates.clear();
        }
        if (this.deletes != null) {
            this.deletes.clear();
        }
        // Link work and the oid mapping are cleared too, and the timestamp goes back to null so
        // the next transaction queries a fresh system date.
        this.perRels.reset();
        this.perToTransOids.clear();
        this.timestamp = null;

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<reset()");
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Text dump of pending state: oid mapping, timestamp, inserts, updates, deletes grouped by
        // class id, and the link store's own text.
        StringBuffer sb = new StringBuffer("\nPersistenceMapper[START]:\n");
        sb.append("-Persistent to transient oid mapping:\n"
                + CollectionUtils.toStringMap(this.perToTransOids));
        sb.append("\n-Timestamp:\n" + this.timestamp);
        sb
                .append("\n-INSERTS\n"
                        + (this.inserts != null ? CollectionUtils
                                .toStringMap(this.inserts) : "empty"));
        sb
                .append("\n-UPDATES\n"
                        + (this.updates != null ? CollectionUtils
                                .toStringMap(this.updates) : "empty"));
        sb.append("\n-DELETES\n");
        if (this.deletes != null) {
            Iterator<Integer> iter = deletes.keySet().iterator();
            while (iter.hasNext()) {
                Integer classId = iter.next();
                sb.append("\tdeletes for classId: " + classId);
                List list = deletes.get(classId);
                sb.append(CollectionUtils.toStringList(list));
            }
        } else {
            sb.append("empty");
        }
        sb.append("\n-RELS - M:M and 1:x\n" + this.perRels.toString());

        sb.append("\nPersistenceMapper[END]:\n");
        return sb.toString();
    }

    /**
     * Saves the BO attributes.
     * 
     * @param boImpl
     *            a BusinessEntityImpl.
     * @throws PersistenceException
     *             if an exception occurs.
     * @throws BOException
     *             if an exception occurs.
     */
    private void saveBOAttributes(BusinessEntity boImpl)
            throws PersistenceException, BOException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>saveBOAttributes(BusinessEntityImpl boImpl="
                    + boImpl.getOid() + ")");
        }

        // Repeated saves of one entity in a transaction reuse the same PersistentEntity, so their
        // changes add up into one statement at execute time.
        PersistentEntity perEntity = getSavePersistentEntity(boImpl
                .getOid());
        perEntity.saveBO(boImpl);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<saveBOAttributes()");
        }
    }

    /**
     * Saves the BO rel attributes.
     * 
     * @param boImpl
     *            a BusinessEntityImpl.
     * @throws TaException
     *             if an exception occurs.
     */
    private void saveBORelAttributes(BusinessEntity boImpl)
            throws TaException {
        if (LOGGER
                .isInfoEnabled()) {
            LOGGER.info(">>saveBORelAttributes(BusinessEntityImpl boImpl="
                            + boImpl.getOid() + ")");
        }

        // Rel metadata comes from the class information for the entity's class id, and only
        // traversable rels are visited.
        ClassInformationManager cim = Ta
                .getClassInformationManagerImpl();
        ClassInformation ci = cim.getClassInformation(boImpl
                .getClassId());

        List relInfos = ci.getRelInformations();

        for (int i = 0; i < relInfos.size(); i++) {
            RelInformation relInfo = (RelInformation) relInfos.get(i);

            if (relInfo.isTraversable()) {
                String relName = relInfo.getName();
                // Rels the entity returns as null are skipped; the others go to saveRel, which
                // routes them by cardinality.
                TaRel rel = boImpl.getRelFieldValue(relName, false);
                if (rel != null) {
                    saveRel(rel, relInfo);
                }
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<saveBORelAttributes()");
        }
    }

    /**
     * Deletes the BO rel attributes.
     * 
     * @param boImpl
     *            a BusinessEntityImpl.
     * @throws TaException
     *             if an exception occurs.
     */
    private void deleteBORelAttributes(BusinessEntity boImpl)
            throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>deleteBORelAttributes(BusinessEntityImpl boImpl="
                            + boImpl.getOid() + ")");
        }

        // Every rel information of the class is visited, traversable or not, so each kind of link
        // is removed or cascaded.
        ClassInformationManager cim = Ta
                .getClassInformationManagerImpl();
        ClassInformation ci = cim.getClassInformation(boImpl
                .getClassId());
        List relInfos = ci.getRelInformations();

        for (int i = 0; i < relInfos.size(); i++) {
            RelInformation relInfo = (RelInformation) relInfos.get(i);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("relInfo" + i + ":"
                        + relInfo);
            }
            if (relInfo.isTraversable()) {
                TaRel rel = boImpl.getRelFieldValue(relInfo.getName(),
                        true);
                // A traversable non-aggregation rel that still needs reading is removed by owner
                // oid without loading its members; aggregations and rels already loaded go through
                // the rel object, so aggregated members can be deleted one by one.
                if ((rel.isNeedToRead())
                        && (relInfo.getRelType() != RelInformation.AGGREGATION)) {
                    deleteRel(boImpl.getOid(), relInfo);
                } else {
                    deleteRel(rel, relInfo);
                }
            } else {
                // Non-traversable rels are always removed through the owner-oid form.
                deleteRel(boImpl.getOid(), relInfo);
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<deleteBORelAttributes()");
        }
    }

    /**
     * Saves the Rel.
     * 
     * @param rel
     *            a TaRel.
     * @param relInfo
     *            a RelInformation.
     * @throws PersistenceException
     *             if an exception occurs.
     * @throws RelException
     *             if an exception occurs.
     * @throws TaException
     *             if an exception occurs.
     */
    private void saveRel(TaRel rel, RelInformation relInfo)
            throws PersistenceException,
            RelException, TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>saveRel(TaRel rel=" + rel
                    + ",RelInformation relInfo=" + relInfo + ")");
        }

        // Routing by cardinality: many-to-many goes to the link store; many-to-one and
        // non-symmetric from-side one-to-one go to the owner's pending entity; one-to-many and
        // non-symmetric to-side one-to-one go to each member's side; symmetric one-to-one does
        // both.
        byte card = relInfo.getCardinality();
        if (card == RelInformation.MANY_TO_MANY) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Rel is many-to-many.");
            }

            this.perRels.saveMMRel(rel, relInfo);

            // For a symmetric many-to-many rel, each current member's rel back to the owner is
            // saved as well, so links in both directions are recorded.
            if (relInfo.isSymmetric()) {
                int size = rel.sizeNoRead();
                for (int i = 0; i < size; i++) {
                    TaBusinessEntity relBoRef = rel.get(i);
                    BusinessEntity relBoImpl = BusinessEntityInternal.getBoImpl(relBoRef);

                    // Check if persistent.
                    PersistenceUtils
                            .checkIsPersistent(relBoImpl.getOid());

                    // otherSideRel gives the member's rel pointing back at the owner; its name
                    // selects the RelInformation looked up below.
                    TaRel relOnOtherSide = rel
                            .otherSideRel(relBoImpl);

		            // Same workspace rule as in deleteBO, applied to each member: throw, or skip
		            // that member with a warning.
		            if ((this.workspaceClientImpl != null) 
		            && (!isBOAllowedCommitInCurrentWS(relBoImpl, this.workspaceClientImpl))) {
		                if (WorkspaceClientImpl.commitWSCheckOnRelsThrowsException()) {
		                    String message = "Error on Save of Bo " + relBoImpl.getOid() 
		                    + " on MM Rel " + relOnOtherSide.getName() 
		                    + " (owner = " + relOnOtherSide.getOwnerOid()
		                    + ") during " + this.workspaceClientImpl 
		                    + " Commit that is linked to another WS="
		                    + BusinessEntityInternal.getCurrentWorkspace(relBoImpl);
		                    throw new WorkspaceException(message);
		                } else {
		                    LOGGER.warn("WorkspaceBOCheck: Skipping Save of Bo " 
		                    + relBoImpl.getOid() + " on MM Rel " + relOnOtherSide.getName() 
		                    + " (owner = " + relOnOtherSide.getOwnerOid()
		                    + ") during " + this.workspaceClientImpl 
		                    + " Commit that is linked to another WS="
		                    + BusinessEntityInternal.getCurrentWorkspace(relBoImpl));
		                }                    
		            } else {
		                ClassInformationManager cim = Ta
		                        .getClassInformationManagerImpl();
		                ClassInformation ci = cim
		                        .getClassInformation(relBoImpl.getClassId());
		                RelInformation ri = ci.getRelInformation(relOnOtherSide
		                        .getName());
		                // A member whose class has no rel of that name stops the save with
		                // CLSINFO_NO_REL, carrying the rel name and the member's class id.
		                if (ri == null) {
		                	Object[] info = new Object[2];
		                	info[0] = "Exception when trying to get RelInformation: "
	                        + relOnOtherSide.getName();
		                    info[1] = relBoImpl.getClassId();
		                    throw new ClassInformationException(
	                            new LocalizedMessage(
	                            "CLSINFO_NO_REL", 
	                            info));
		                }
		                this.perRels.saveMMRel(relOnOtherSide, ri);
		            }
                }
            }
        } else if (card == RelInformation.MANY_TO_ONE
                || (card == RelInformation.ONE_TO_ONE && relInfo.getSide() == RelInformation.FROM
                && !relInfo.isSymmetric())) {
            saveFromSide(rel, relInfo);
        } else if (card == RelInformation.ONE_TO_MANY
                || (card == RelInformation.ONE_TO_ONE && relInfo.getSide() == RelInformation.TO
                && !relInfo.isSymmetric())) {
            saveToSide(rel, relInfo);
        } else if (card == RelInformation.ONE_TO_ONE && relInfo.isSymmetric()) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Rel is one-to-one.");
            }
            // Symmetric one-to-one writes both sides: the owner's entry first, then each member
            // through saveToSide.
            saveFromSide(rel, relInfo);

            saveToSide(rel, relInfo);

        }

        relsMarkedForClearingAdditionsAndDeletions.add(rel); //Clean up to be done after all commits of objects and rels has been done.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<saveRel()");
        }
    }

    /**
     * Saves the rel from the 'from' side. This will apply to rel
     * (many-to-one, one-to-many non-dependent) and one-to-one rels.
     * 
     * @param rel
     *            a TaRel.
     * @param relInfo
     *            a RelInformation.
     * @throws PersistenceException
     *             if an exception occurs.
     * @throws RelException
     *             if an exception occurs.
     * @throws TaException
     *             if an exception occurs.
     */
    private void saveFromSide(TaRel rel, RelInformation relInfo)
            throws PersistenceException, RelException, TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>saveFromSide(TaRel rel=" + rel + ", RelInformation relInfo=" + relInfo + ")");
        }
        // The owner's pending entity, insert or update as chosen by the oid mapping, records the
        // rel; a transient owner oid throws PERS_INVALID_USAGE inside isInPersToTransOids.
        Oid ownerOid = rel.getOwnerOid();

        PersistentEntity perEntity = getSavePersistentEntity(ownerOid);

        perEntity.saveRelAttribute(rel, relInfo, this.workspaceClientImpl);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<saveFromSide()");
        }
    }

    /**
     * Saves the rel from the 'to' side. This will apply to one-to-many
     * dependent and one-to-one rels, but not to one-to-many non-dependent
     * (which would traverse to this method, every time).
     * 
     * @param rel
     *            a TaRel.
     * @param relInfo
     *            a RelInformation.
     * @throws PersistenceException
     *             if an exception occurs.
     * @throws RelException
     *             if an exception occurs.
     * @throws TaException
     *             if an exception occurs.
     */
    private void saveToSide(TaRel rel, RelInformation relInfo)
            throws PersistenceException, RelException, TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>saveToSide(TaRel rel=" + rel + ", RelInformation relInfo=" + relInfo + ")");
        }

        // Deletions come first in the list, then additions; additions whose entity is already
        // marked deleted are dropped.
        List<BusinessEntity> boList = new ArrayList<BusinessEntity>();
        // Populate boList with deletions
        Set<TaBusinessEntity> deletions = rel.getDeletions();
        int size = deletions.size();
        for (TaBusinessEntity businessEntity : deletions) {
			TaBusinessEntity boRef = businessEntity;
            boList.add(getBoImpl(boRef));
		}
        // Populate boList with additions
        Set additions = rel.getAdditions();
        // This variable is used to track what entities were added
        Set<BusinessEntity> additionsBoImpls = new HashSet<BusinessEntity>();
        for (Iterator i = additions.iterator(); i.hasNext();) {
            TaBusinessEntity boRef = (TaBusinessEntity) i.next();
            if (!(boRef.isDeleted())) {
                BusinessEntity boImpl = null;
                if (boRef instanceof BusinessEntityRef) {
                    boImpl = ((BusinessEntityRef) boRef).getBoImpl();
                } else {
                    boImpl = (BusinessEntity) boRef;
                }
                boList.add(boImpl);
                additionsBoImpls.add(boImpl);
            }
        }

        size = boList.size();
        for (int i = 0; i < size; i++) {
            BusinessEntity relBoImpl = boList.get(i);

            // Check if persistent.
            PersistenceUtils.checkIsPersistent(relBoImpl.getOid());

            // otherSideRel may return null; that case is handled below by building a proxy rel.
            TaRel relOnOtherSide = rel.otherSideRel(relBoImpl);

            if ((this.workspaceClientImpl != null) 
            && (!isBOAllowedCommitInCurrentWS(relBoImpl, this.workspaceClientImpl))) {
                if (WorkspaceClientImpl.commitWSCheckOnRelsThrowsException()) {
                    String message = "Error on Save of To Side of Rel " + relOnOtherSide.getName() 
                    + " for Bo " + relBoImpl.getOid()
                    + " (owner = " + relOnOtherSide.getOwnerOid()
                    + ") during " + this.workspaceClientImpl 
                    + " Commit that is linked to another WS="
                    + BusinessEntityInternal.getCurrentWorkspace(relBoImpl);
                    throw new WorkspaceException(message);
                } else {
                    LOGGER.warn("WorkspaceBOCheck: Skipping Save To Side of Rel " 
                    + relOnOtherSide.getName() 
                    + " for Bo " + relBoImpl.getOid()
                    + " (owner = " + relOnOtherSide.getOwnerOid()
                    + ") during " + this.workspaceClientImpl 
                    + " Commit that is linked to another WS="
                    + BusinessEntityInternal.getCurrentWorkspace(relBoImpl));
                }
            } else {
                if (relOnOtherSide == null) {
                    // The other side of the rel could not be retrieved.
                    // Create/populate a proxy for it here, for use in
                    // saveFromSide()/saveRel() below.
                    TaRel proxyRelOtherSide = new RelImpl(relBoImpl, 
                            relInfo.getOtherSideRelInformation());
                    // The proxy mirrors this side's change: a member from additions gets the owner
                    // added, one from deletions gets the owner recorded as a deletion. Example:
                    // owner A adds B and removes C, neither with a loaded back rel; B's proxy
                    // holds A in additions, C's proxy holds A in deletions.
                    if (additionsBoImpls.contains(relBoImpl)) {
                        proxyRelOtherSide.add(rel.getOwner(), false, false, true, true);
                    } else {
                        RelInternal.addToDeletions((RelImpl) proxyRelOtherSide,rel.getOwner());
                        
                    }                        
                    relOnOtherSide = proxyRelOtherSide;
                }

                RelInformation relInfoOtherSide = relOnOtherSide
                        .getRelInformation();

                // Symmetric rels go straight to saveFromSide on the member's side; others re-enter
                // saveRel with the other side's information, which routes by that side's
                // cardinality. For example, a MANY_TO_ONE back rel lands in saveFromSide on the
                // member's pending entity.
                if (relInfo.isSymmetric()) {
                    saveFromSide(relOnOtherSide, relInfoOtherSide);
                } else {
                    saveRel(relOnOtherSide, relInfoOtherSide);
                }
                // The other side's rel, proxy or not, is marked too, so its additions and
                // deletions are cleared at the end of execute.
                relsMarkedForClearingAdditionsAndDeletions.add(relOnOtherSide);
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<saveToSide()");
        }
    }

    /**
     * True when the entity has no workspace or the same one as given; a null workspace client
     * therefore allows only entities without a workspace.
     */
    private boolean isBOAllowedCommitInCurrentWS(TaBusinessEntity bo, WorkspaceClientImpl workspaceClientImpl) {
        WorkspaceClientImpl currentWorkspace = BusinessEntityInternal.getCurrentWorkspace(bo);
        return ((currentWorkspace == null) || (currentWorkspace.equals(workspaceClientImpl)));
    }

    /**
     * Deletes the Rel. This will be called when the rel proxy is available.
     * 
     * @param rel
     *            a TaRel.
     * @param relInfo
     *            a RelInformation.
     * @throws PersistenceException
     *             if an exception occurs.
     * @throws RelException
     *             if an exception occurs.
     * @throws TaException
     *             if an exception occurs.
     */
    private void deleteRel(TaRel rel, RelInformation relInfo)
            throws PersistenceException, RelException, TaException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>deleteRel(TaRel rel=" + rel + ", RelInformation relInfo=" + relInfo + ")");
        }

        byte card = relInfo.getCardinality();

        // Many-to-many members are only unlinked in the link store; the members themselves are not
        // deleted here.
        if (card == RelInformation.MANY_TO_MANY) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Rel is many-to-many.");
            }

            this.perRels.deleteMMRel(rel, relInfo);

        } else if ((card == RelInformation.ONE_TO_MANY) 
        || ((card == RelInformation.ONE_TO_ONE) 
                && (relInfo.getSide() == RelInformation.TO))
        || ((card == RelInformation.ONE_TO_ONE) 
                && (relInfo.isSymmetric()))) {

            // Before members can be walked, the rel is loaded on a separate connection for the
            // owner's class; that connection is committed and always released, and a failed commit
            // becomes PERS_COMMIT_FAILED.
            if (rel.isNeedToRead()) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Need to read rel...");
                }
                Connection conn = null;
                try {
                    conn = Factory.getConnectionSupplier()
                            .getConnection(rel.getOwnerOid().getClassId());

                    readRel(conn, rel, false);
                } finally {
                    if (conn != null) {
                        try {
                            conn.commit();
                        } catch (SQLException sqlException) {
                            String extraInfo = "Exception occured during delete rel";
                            throw new PersistenceException(sqlException,
                                    new LocalizedMessage("PERS_COMMIT_FAILED", extraInfo));
                        } finally {
                            Factory.getConnectionSupplier()
                                    .releaseConnection(conn);
                        }
                    }
                }
            }
            // Current members and pending deletions are combined, so members removed earlier in
            // the transaction are handled along with those still linked.
            List<TaBusinessEntity> boList = new ArrayList<TaBusinessEntity>();
            int size = rel.sizeNoRead();
            for (int i = 0; i < size; i++) {
                TaBusinessEntity boRef = rel.get(i);
                boList.add(boRef);
            }
            Set<TaBusinessEntity> deletions = rel.getDeletions();
            size = deletions.size();
            for (TaBusinessEntity businessEntity : deletions) {
				TaBusinessEntity boRef = businessEntity;
                boList.add(boRef);
            }

            size = boList.size();
            for (int i = 0; i < size; i++) {

                BusinessEntity boRef = getBoImpl(boList.get(i));

                // For an aggregation each member is deleted through deleteBO, recursing into its
                // own rels; for other rels the member stays and only its reference to the owner is
                // cleared on its pending entity.
                if (relInfo.getRelType() == RelInformation.AGGREGATION) {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER
                                .info("Rel type is aggregation.");
                    }
                    if (deleteRelWSCheck(rel, "Aggregation", boRef)) {
                        // preDelete runs before deleteBO for each aggregated member; deleteBO then
                        // applies its own workspace check and pre-delete step.
                        boRef.preDelete();
                        deleteBO(boRef);
                    }
                } else {
                    //BO remains in aggregation - so need to reset FK to null.
                    if (deleteRelWSCheck(rel, null, boRef)) {
                        // Only members with a persistent oid get a pending update, as
                        // getSavePersistentEntity requires; a transient member is only logged.
                        if (boRef.getOid().isPersistent()) {
                            PersistentEntity perEntity = getSavePersistentEntity(boRef
                                    .getOid());
                            perEntity.deleteRelAttribute(relInfo, 
                                    boRef, this.workspaceClientImpl);
                        } else {
                            if (LOGGER.isEnabledFor(Level.WARN)) {
                                LOGGER
                                        .warn("Not updating FK for" + boRef.getOid());
                            }
                        }
                    }
                }
            }

        } else if (card == RelInformation.ONE_TO_ONE 
                && relInfo.getSide() == RelInformation.FROM) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Rel is one-to-one.");
            }

            // Only aggregated from-side one-to-one rels get work here; a non-aggregated one
            // produces nothing.
            if (relInfo.getRelType() == RelInformation.AGGREGATION) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Rel type is aggregation.");
                }

                if (rel.isNeedToRead()) {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("Need to read rel...");
                    }
                    Connection conn = null;
                    try {
                        conn = Factory.getConnectionSupplier()
                                .getConnection(
                                        rel.getOwnerOid().getClassId());

                        readRel(conn, rel, false);
                    } finally {
                        // This read's connection is rolled back and released, not committed as in
                        // the branch above.
                        Factory.getConnectionSupplier()
                                .rollbackAndReleaseConnection(conn);
                    }
                }
                int size = rel.sizeNoRead();
                if (size > 0) {
                    // Could be 0 or 1 element in rel, here.
                    BusinessEntity relBoRef = getBoImpl(rel
                            .get(0));
                    // The single current member, if any, is pre-deleted and then deleted,
                    // cascading through deleteBO.
                    relBoRef.preDelete();
                    deleteBO(relBoRef);
                }
                
                Set<TaBusinessEntity> deletions = rel.getDeletions();
                if (deletions.size() > 0) {
                	// Only the first element of the deletions set is taken and deleted.
                	BusinessEntity boImpl = BusinessEntityUtils.getImpl(deletions.iterator().next());

                    deleteBO(boImpl);
                }
            }

        } else if (card == RelInformation.MANY_TO_ONE) {
            // A many-to-one rel produces no delete work here; only a log line is written.
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Rel is many-to-one.");
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<deleteRel()");
        }
    }

    /**
     * @param rel
     * @throws WorkspaceException
     */
    private boolean deleteRelWSCheck(TaRel rel, String relType,
            BusinessEntity boRef) {
        // Returns false only in the skip-with-warning case; the throwing case never returns.
        // relType only shapes the message text.
        boolean valid = true;
        if ((this.workspaceClientImpl != null) 
        && (!isBOAllowedCommitInCurrentWS(boRef, this.workspaceClientImpl))) {
            if (WorkspaceClientImpl.commitWSCheckOnRelsThrowsException()) {
                String message = "Error deleting BO " + boRef.getOid() 
                + " on " + (relType != null ? relType : "") 
                + " Rel " + rel.getName()
                + " (owner = " + rel.getOwnerOid() 
                + ") that is not linked to current WS "
                + this.workspaceClientImpl + ".  BO WS="
                + BusinessEntityInternal.getCurrentWorkspace(boRef);
                throw new WorkspaceException(message);
            } else {
                LOGGER.warn("WorkspaceBOCheck: Skipping deleting reference to BO " 
                + boRef.getOid() + " on " + (relType != null ? relType : "") 
                + " Rel " + rel.getName()
                + " (owner = " + rel.getOwnerOid() 
                + ") that is not linked to current WS "
                + this.workspaceClientImpl + ".  BO WS="
                + BusinessEntityInternal.getCurrentWorkspace(boRef));
                valid = false;
            }            
        }
        return valid;
    }

    /**
     * Deletes the Rel. This will be called when the rel proxy is not
     * available.
     * 
     * @param ownerOid
     *            an Oid.
     * @param relInfo
     *            a RelInformation.
     * @throws PersistenceException
     *             if an exception occurs.
     * @throws RelException
     *             if an exception occurs.
     * @throws TaException
     *             if an exception occurs.
     */
    private void deleteRel(Oid ownerOid, RelInformation relInfo)
            throws PersistenceException, RelException, TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>deleteRel(Oid ownerOid=" + ownerOid + ", RelInformation relInfo=" + relInfo + ")");
        }

        byte card = relInfo.getCardinality();
        // Owner-oid form: one-to-many and to-side one-to-one go to delete1XRel and many-to-many to
        // deleteMMRel. An aggregated from-side one-to-one is refused with PERS_INVALID_USAGE,
        // while a non-aggregated from-side one-to-one or a many-to-one needs nothing.
        if ((card == RelInformation.ONE_TO_MANY) 
	        || ((card == RelInformation.ONE_TO_ONE) && (relInfo.getSide() == RelInformation.TO))) {
            this.perRels.delete1XRel(ownerOid, relInfo);
        } else if (card == RelInformation.MANY_TO_MANY) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Rel is many-to-many.");
            }
            this.perRels.deleteMMRel(ownerOid, relInfo);

        } else if (card == RelInformation.ONE_TO_ONE 
               && relInfo.getSide() == RelInformation.FROM) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Rel is one-to-one");
            }

            // Aggregations are not expected here.
            if (relInfo.getRelType() == RelInformation.AGGREGATION) {
                String info = "This version of deleteRel() expects " +
                	"(relInfo.getRelType() == Rel.AGGREGATION)";
                throw new PersistenceException(new LocalizedMessage(
                        "PERS_INVALID_USAGE", info));
            }

        } else if (card == RelInformation.MANY_TO_ONE) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Rel is many-to-one.");
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<deleteRel()");
        }
    }

    /**
     * Returns the save persistent entity.
     * 
     * @param oid
     *            an Oid.
     * @return a PersistentEntity.
     * @throws PersistenceException
     *             if an exception occurs.
     */
    private PersistentEntity getSavePersistentEntity(Oid oid)
            throws PersistenceException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>getSavePersistentEntity(Oid ownerOid=" + oid + ")");
        }

        PersistentEntity perEntity = null;

        // A negative answer sends the oid to updates and a positive one to inserts; each map is
        // created on first use and holds one entity per oid. For example, two saves of oid X
        // before commit get the same PersistentEntity.
        if (!isInPersToTransOids(oid)) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Oid is persistent.");
            }
            if (updates == null) {
                updates = new HashMap<Oid, PersistentEntity>();
            }
            perEntity = updates.get(oid);
            if (perEntity == null) {
                // The entity is built with this mapper as a back reference.
                perEntity = new PersistentEntityImpl(oid, this);
                updates.put(oid, perEntity);
            }
        } else {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Oid is not persistent.");
            }
            if (inserts == null) {
                inserts = new HashMap<Oid, PersistentEntity>();
            }
            perEntity = inserts.get(oid);
            if (perEntity == null) {
                perEntity = new PersistentEntityImpl(oid, this);
                inserts.put(oid, perEntity);
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getSavePersistentEntity()," + "return:"
                    + perEntity);
        }

        return perEntity;
    }

    /**
     * Deletes the BO.
     * 
     * @param boImpl
     *            a BusinessEntityImpl.
     */
    private void addToDeletes(BusinessEntity boImpl) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>addToDeletes(BusinessEntityImpl boImpl=" + boImpl.getOid() + ")");
        }
        // Deletes are grouped by class id, so executeAllDeletes can make one plugin call per
        // class.
        if (deletes == null) {
            deletes = new HashMap<Integer, List<TaBusinessEntity>>();
        }

        Oid oid = boImpl.getOid();
        Integer classId = oid.getClassId();
        List<TaBusinessEntity> list = deletes.get(classId);

        if (list == null) {
            list = new ArrayList<TaBusinessEntity>();
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Adding bo to deletes list.");
            }
            list.add(boImpl);
            deletes.put(classId, list);
        } else {
            // Duplicates are ignored through list.contains, which uses the entity's equals;
            // deleting the same entity twice queues it once.
            if (!list.contains(boImpl)) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Adding bo to deletes list.");
                }
                list.add(boImpl);
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<addToDeletes()");
        }
    }

    /**
     * Verifies whether the object is contained.
     * 
     * @param pe
     *            a PersistentEntity.
     * @return a boolean.
     */
    private boolean deletesContainsBO(PersistentEntity pe) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>deletesContainsBO(PersistentEntity pe=" + pe.getOid() + ")");
        }

        if (deletes == null) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("<<deletesContainsBO(), return:" + false);
            }
            return false;
        } else {
            // Scans only the list for the entity's class, comparing oids with equals; with no list
            // for that class the answer is false.
            List boList = (List) deletes.get(pe.getOid().getClassId());
            if (boList != null) {
                Oid peOid = pe.getOid();
                int size = boList.size();
                for (int i = 0; i < size; i++) {
                    if (((TaBusinessEntity) boList.get(i)).getOid().equals(peOid)) {
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info("<<deletesContainsBO(), return:"
                                            + true);
                        }
                        return true;
                    }
                }
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<deletesContainsBO(), return:" + false);
        }
        return false;
    }

	@Override
	public boolean isBoeInRel (
	        final java.sql.Connection conn, 
            final TaRel rel, 
            TaBusinessEntity boe, 
            OidHolder oidBoeAlreadyInRel) 
	throws PersistenceException, TaException, SQLException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>readBO(Connection conn=" + conn + ",TaRel rel=" + rel + ", BusinessEntity boe=" + boe + ")");
        }

        // The oid holder is handed to the read plugin unchanged; the answer, and any change to the
        // holder, come from there.
        return PersistencePlugins.getReadStatement().isBoeInRel(conn, rel, boe, oidBoeAlreadyInRel);
	}

   
    /**
     * Returns the BusinessEntityImpl associated with the given bo.
     * @param bo - the BO that should be interrogated.
     * @return a <code>BusinessEntityImpl</code>.
     */
    private BusinessEntity getBoImpl(TaBusinessEntity bo) {
		return BusinessEntityInternal.getBoImpl(bo);
    }

	@Override
	public Map<BusinessEntity,List<BusinessEntity>> getEntitiesModified() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> getEntitiesModified()");
        }

	    // -- Key is the Impl of the BO we want to check
	    // -- Value is the list of Impls of BOs that have been modified
	    Map<BusinessEntity,List<BusinessEntity>> mBOsModified = new HashMap<BusinessEntity,List<BusinessEntity>>();
        // Two modes: a non-empty notification map, filled by the link step during execute, takes
        // precedence, and the pending maps are then ignored; otherwise the result is built from
        // inserts, updates and deletes. In both modes each affected entity maps to a list that
        // includes itself.
        BusinessEntity boImpl = null;

        // --- Add entries from BOs that have been deleted or have M:M rel modified
    	if( this.bosForNotifications != null
	     && this.bosForNotifications.size() > 0) {
	            Iterator<BusinessEntity> keyIt = this.bosForNotifications.keySet().iterator();
	            while (keyIt.hasNext()) {
	        		BusinessEntity boBeingDeleted = keyIt.next(); //Parent bo involved in the delete.
	        		List<BusinessEntity> bosToBeAdded = this.bosForNotifications.get(boBeingDeleted); 
	    		    Iterator<BusinessEntity> iterator = bosToBeAdded.iterator();
	        	    while (iterator.hasNext()) {
	        	        boImpl = iterator.next();
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info("Adding bo " + boImpl);
                        }
                        addEntityToMap(mBOsModified, boImpl, boImpl);
		        		// Example: notification map {P=[X, Y]} gives X=[X], Y=[Y] and P=[X, Y].
		        		addEntityToMap(mBOsModified, boBeingDeleted, boImpl); //Add to parent too!!
        		   }
	    	    } 
	    	}
    	else {
	        // --- Add entries from BOs that have been inserted
		    if (this.inserts != null) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Adding inserts " + this.inserts);
                }
		        // Inserts and updates are added the same way; pending entities without a loaded
		        // implementation are rebuilt from their oid in addToMap.
		        Iterator<Map.Entry<Oid,PersistentEntity>> it = this.inserts.entrySet().iterator();
		        addToMap(mBOsModified, it);
		    }
	
	        // --- Now add entries from BOs that have been updated
	        if (this.updates != null) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Adding updates " + this.updates);
                }
                Iterator<Map.Entry<Oid,PersistentEntity>> it = this.updates.entrySet().iterator();
	            addToMap(mBOsModified, it);
	        }
	        
	        // --- Now add entries from BOs that have been deleted 
	        if (this.deletes != null) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Adding deletes " + this.deletes);
                }
                Iterator<Map.Entry<Integer,List<TaBusinessEntity>>> it = this.deletes.entrySet().iterator();
	    	    while (it.hasNext()) {
	        		Map.Entry<Integer,List<TaBusinessEntity>> pairs = it.next();
		            List<TaBusinessEntity> lBOsForDelete = pairs.getValue();
		            Iterator<TaBusinessEntity> iter = lBOsForDelete.iterator();
		            while (iter.hasNext()) {
		                // Delete lists hold the implementations stored by addToDeletes, so each
		                // entry is cast straight to BusinessEntity.
		                boImpl = (BusinessEntity) iter.next();
		                addEntityToMap(mBOsModified, boImpl, boImpl);
		            }
	    	    } 
    	    }
    	}
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< getEntitiesModified() mBOsModified = " + mBOsModified);
        }
    	return mBOsModified;
	} 
    	
	/**
    * @param mBOsModified
    * @param it
    */
   private void addToMap(
           final Map<BusinessEntity, List<BusinessEntity>> mBOsModified,
           final Iterator<Map.Entry<Oid, PersistentEntity>> it) {
         while (it.hasNext()) {
             Map.Entry<Oid,PersistentEntity> pairs = it.next();
             BusinessEntity boImpl = pairs.getValue().getBoImpl();
             // A pending entity without a loaded implementation gets one from Factory.create with
             // its oid, so every pending row still produces a map key.
             if (boImpl == null) {
                 boImpl = (BusinessEntity)Factory.create(pairs.getValue().getOid());
             } 
             PersistenceMapperImpl.this.addEntityToMap(mBOsModified, boImpl, boImpl);
         }
   }

	private void addEntityToMap(Map<BusinessEntity, List<BusinessEntity>> mBOsModified, BusinessEntity boKey, BusinessEntity boMapped) {
		List<BusinessEntity> listBoImpl = null;
		// Get or create the list, then append; for an existing list the put just stores the same
		// list again.
		if(mBOsModified.containsKey(boKey)) {
		    listBoImpl = mBOsModified.get(boKey);
		} else {
		    listBoImpl = new ArrayList<BusinessEntity>();
		}
		listBoImpl.add(boMapped);
		mBOsModified.put(boKey, listBoImpl);
	}

   private final void clearAdditionAndDeletionOfRels() {

		// Each marked rel clears its additions and deletions for this workspace client, then the
		// list is emptied so the next execute starts with none; a rel marked more than once is
		// cleared once per mark.
		Iterator<TaRel> iterator = relsMarkedForClearingAdditionsAndDeletions.iterator();
		while (iterator.hasNext()) {
			TaRel rel = iterator.next();
			rel.clearAdditionsAndDeletions(workspaceClientImpl);
		}
		relsMarkedForClearingAdditionsAndDeletions.clear();
	}
   
    /**
     * Creates a log string for a Map of persistent entities to SQLStatements.
     * 
     * @param map
     *            A map to convert.
     * @return the string.
     */
    private String toLogMap(Map<PersistentEntity, SQLStatement> map) {
        // A null map logs as an empty string; otherwise each entry is written with its position,
        // the entity and the SQL text from LogUtils.
        if (map == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();

        Iterator<PersistentEntity> iter = map.keySet().iterator();
        int counter = 0;
        while (iter.hasNext()) {
            PersistentEntity key = iter.next();
            SQLStatement value = map.get(key);
            sb.append("\nkey[").append(counter++).append("]=").append(key);
            sb.append("\nvalue=").append(LogUtils.getSqlLog(value));
        }
        return sb.toString();
    }

}
