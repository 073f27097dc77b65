package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ClassInformationHelper;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.event.WorkspaceEventController;
import com.brivelio.ta.persistence.event.WorkspaceEventSource;
import com.brivelio.ta.persistence.event.WorkspaceEventSourceImpl;
import com.brivelio.ta.persistence.internal.InternalEntityHelper;
import com.brivelio.ta.persistence.internal.InternalPersistenceHelper;
import com.brivelio.ta.persistence.resources.ConnectionSupplier;
import com.brivelio.ta.persistence.resources.LocksCollection;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectDuePartitionException;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectException;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.resources.TaConnectionSupplierImpl;
import com.brivelio.ta.persistence.resources.WorkspaceException;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.StringReplace;

import java.sql.Connection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class defining all persistence methods.
 *
 */
public abstract class Workspace implements WorkspaceClient {
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(Workspace.class.getName()));

	/** Static final variable to define that max rows (in queries) has no limit. */
    public static final int NOMAXROWS = -1;

    /*
     * id given to new instance
     */
    private static final AtomicLong instanceCounter = new AtomicLong(0L);
    /**
     * Taken from a JVM-wide atomic counter, so every Workspace gets a distinct number starting at
     * 0, even when instances are created concurrently.
     */
    protected final Long instanceNo = instanceCounter.getAndIncrement();

	/**
	 * Reference to an object implementing WorkspaceEventSource by delegation.
	 * It is only instantiated when the event source or event controller is
	 * first requested.
	 */
	private WorkspaceEventSourceImpl workspaceEventSourceImpl = null;

	/**
	 * Starts as STATUS_CREATED in the constructor and is changed only through setStatus or by
	 * subclasses.
	 */
	protected WorkspaceStatus status = null;

	private boolean isReadOnly = false;

	/**
	 * Returned by isClassicWS; subclasses may set it to false.
	 */
	protected boolean isClassicWS = true;

	/**
	 * Constructor for classes sub-classing Workspace
	 */
	public Workspace() {
		// Every workspace starts in the created state before any subclass constructor code runs.
		this.status = WorkspaceStatus.STATUS_CREATED;
	}

    /**
     * Gets a user connection to the container using a persistence name.
     * This function will throw a PersistenceException if no Connection can be
     * obtained from container.
     *
     * @param persistenceName
     *            a String object specifying the name of the persistence.
     * @return Connection object
     * @throws PersistenceException
     * @deprecated use
     *             {@link PersistenceHelper#getUserConnection(String)}.
     */
    @Deprecated
    public static final Connection getUserConnection(String persistenceName) throws PersistenceException {
        return PersistenceHelper.getUserConnection(persistenceName);
    }

    /**
     * Gets a user connection to the container based on the classId. This
     * function will throw a PersistenceException if no Connection can be
     * obtained from container.
     *
     * @param classID
     * @return Connection object
     * @throws PersistenceException
     *                <ul>
     *                <li>If the persistence service name cannot be obtained
     *                </ul>
     * @deprecated use
     *             {@link PersistenceHelper#getUserConnection(String)}.
     */
    @Deprecated
    public static final Connection getUserConnection(int classID) throws PersistenceException {
        // Resolves the persistence service name for the class first, then delegates to the
        // name-based overload, so both overloads end in PersistenceHelper.
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>getUserConnection(int classID=" + classID + ")");
        String service = null;
        try {
            service = PersistenceUtils.getPersistenceServiceName(classID);
            if (logger.isEnabledFor(Level.INFO))
                logger.info("Got persistence service name - " + service);
        } catch (TaException oe) {
            String extraInfo = "Exception occurred while getting persistence service name, rethrowing exception...";
            throw new PersistenceException(oe, new LocalizedMessage("PERS_CONNECTION_FAILED", extraInfo));
        }
        return Workspace.getUserConnection(service);
    }

    /**
     * @deprecated use
     *             {@link PersistenceHelper#releaseUserConnection(Connection)} instead.
     **/
    @Deprecated
    public static final void releaseUserConnection(Connection conn) throws PersistenceException {
        PersistenceHelper.releaseUserConnection(conn);
    }

    /**
     * Reads the state of the provided object from the persistent store. This
     * call pessimistically locks the business object, depending on the locking
     * policy of the business class.
     *
     * @param obo a TaBusinessEntity Rel instance.
     * @throws PersistenceException <ul><li>If persistent mapping is missing
     *                                <li>If <code>obo</code> Oid is
     *                                missing(in case of read) <li>If the
     *                                Locking Attempt fails <li>Connection
     *                                problems </ul>
     * @throws BOException <ul> <li> Any exception while trying to retrieve
     *         the business class information. <li> If the underlying business
     *         entity is not allowed to be used in polymorphic relationships and
     *         the business entity class id does not match the class id of the
     *         relationship object.
     * @deprecated use BusinessEntity.read() method
     */
    @Deprecated
    public static void read(TaBusinessEntity obo) throws PersistenceException, BOException {
        read(obo, false);
    }

    /**
     * This method does the same as the above read method. It gives an
     * additional option to indicate whether the error log is to be done when no
     * persistent object exists.
     *
     * @param obo a TaBusinessEntity Rel instance.
     * @param noSuchPersistentObjectErrorLog
     * @throws PersistenceException <ul><li>If persistent mapping is missing
     *                                <li>If <code>obo</code> Oid is
     *                                missing(in case of read) <li>If the
     *                                Locking Attempt fails <li>Connection
     *                                problems </ul>
     * @throws BOException <ul> <li> Any exception while trying to retrieve
     *         the business class information. <li> If the underlying business
     *         entity is not allowed to be used in polymorphic relationships and
     *         the business entity class id does not match the class id of the
     *         relationship object.
     * @deprecated use BusinessEntity.read() method
     */
    @Deprecated
    public static void read(TaBusinessEntity obo, boolean noSuchPersistentObjectErrorLog) throws PersistenceException, BOException {
        // obo must not be null, because its Oid is read for logging before anything else.
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>read(BusinessEntity obo=" + obo.getOid() + ", boolean noSuchPersistentObjectErrorLog=" + noSuchPersistentObjectErrorLog + ")");
        BusinessEntity boImpl = null;
        try {
			// A reference must be passed to the business entity manager's preRead before its
			// implementation is resolved; a plain BusinessEntity goes through the internal preRead
			// directly.
			if (obo instanceof BusinessEntityRef) {
				BusinessEntityRef boRef = (BusinessEntityRef) obo;
				Factory.getBusinessEntityManager().preRead(boRef);
				boImpl = BusinessEntityInternal.getBoImpl(boRef);
			}
			else {
				boImpl = (BusinessEntity) obo;
				BusinessEntityInternal.preRead(boImpl);
			}
            // The class id of the resolved implementation, not of the reference, selects the
            // persistence service.
            int id = boImpl.getClassId();
            IPersistence ipers = null;
            ipers = PersistenceUtils.getPersistenceService(id);
            // The flag is passed on so the service can apply the same rule about logging a missing
            // object.
            ipers.read(boImpl, noSuchPersistentObjectErrorLog);
            // postRead runs on every successful read, including when the entity then turns out to
            // be partition restricted.
            BusinessEntityInternal.postRead(boImpl);
            // This check comes after the read and postRead have completed, so the entity has
            // already been populated when the exception is raised; the caller gets a not-found
            // error for data outside its partition.
            if (boImpl.isPartitionRestricted()) {
                String extraInfo = "Exception reading, the BO - " + obo.getOid() + " does not exist in database";
                throw new NoSuchPersistentObjectDuePartitionException(new LocalizedMessage("PERS_OBJECT_NONEXISTENT", extraInfo), noSuchPersistentObjectErrorLog);
            }
            if (logger.isEnabledFor(Level.INFO))
                logger.info("BO has been read!");
        } catch (NoSuchPersistentObjectException e) {
            // The error is logged here only when noSuchPersistentObjectErrorLog is false; the
            // exception is rethrown in both cases.
            if (!noSuchPersistentObjectErrorLog)
                if (logger.isEnabledFor(Level.ERROR))
                    logger.error("Error occurred while reading BO! Rethrowing exception...");
            throw e;
        } catch (PersistenceException e) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while reading BO! Rethrowing exception...");
            throw e;
        } catch (com.brivelio.ta.persistence.services.PersistenceException e1) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while reading BO! Rethrowing exception...");
            throw e1;
        } catch (BOException e1) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while reading BO! Rethrowing exception...");
            throw e1;
        } catch (TaException oe) {
            String extraInfo = "Error occurred while reading BO! Rethrowing exception...";
            throw new PersistenceException(oe, new LocalizedMessage("WS_ERROR_READING_BO", extraInfo));
        }
    }

    /**
     * Reads the relationship from the persistent store and populates the
     * relationship object.
     *
     * @param rel relationship instance with a valid Oid associated to it.
     * @param readBoesInRel <code>true</code> then Business Enititites in
     *                      rel are read from persistent store
     * @throws PersistenceException <ul><li>If persistent mapping is missing
     *                                <li>If <code>rel</code> Oid is
     *                                missing(in case of read) <li>Connection
     *                                problems <li>If rel cannot be read from
     *                                the persistence store</ul>
     * @throws BOException <ul> <li> Any exception while trying to retrieve
     *         the business class information.
     * @deprecated use Rel.read(readBoesInRel) method
     */
    @Deprecated
    public static void read(Rel rel, boolean readBoesInRel) throws PersistenceException, BOException {
        // resetRelsAdditionsDeletions defaults to true, so a plain read clears the relationship's
        // pending added and removed lists.
        read(rel, readBoesInRel, true);
    }

    /**
     * Reads the relationship, optionally resetting its added/removed lists.
     * @deprecated Do not use this Method
     */
    @Deprecated
    public static void read(Rel rel, boolean readBoesInRel, boolean resetRelsAdditionsDeletions) throws PersistenceException, BOException {
        InternalEntityHelper.readRel(rel, readBoesInRel, resetRelsAdditionsDeletions);
    }

    /**
     * Execute a query within the current workspace. If an empty result set is
     * returned, no exception is thrown.
     *
     * @param <E> the type of class to query
     * @param qry Query instance
     * @return a List which hold references to the business entities found
     *         within the current workspace that satisfy condition specified in
     *         the query. If there are no such instances, the list will be empty
     * @throws PersistenceException <ul>
     *             <li>Error occurred while commiting the search condition.
     *             <li>Error occurred while querying the persistence store </ul>
     * @throws BOException <ul> <li> Any exception while trying to retrieve
     *         the business class information.</ul>
     * @deprecated use {@link Query#executeQuery()}
     */
    @Deprecated
    public static <E extends TaBusinessEntity> List<E> query(Query<E> qry) throws PersistenceException, BOException {
        return QueryHelper.execute(qry);
    }

    /**
     * Execute a UnionAllQuery within the current workspace. If no BusinessEntity match
     * any of the query included in UnionAllQuery, and empty list is returned.
     *
     * @param <E> the type of class to query
     * @param qry UnionAllQuery instance
     * @return a TaList which hold references to the business entities found
     *         within the current workspace that satisfy condition specified in
     *         the query. If there are no such instances, the list will be empty
     * @throws PersistenceException <ul>
     *             <li>Error occurred while commiting the search condition.
     *             <li>Error occurred while querying the persistence store </ul>
     * @throws BOException <ul> <li> Any exception while trying to retrieve
     *         the business class information.</ul>
     * @deprecated use {@link UnionAllQuery#queryAll()}
     */
    @Deprecated
    public static <E extends TaBusinessEntity> List<E> unionAllQuery(UnionAllQuery<E> qry) throws PersistenceException, BOException {
        return QueryHelper.execute(qry);
    }

    /**
     * Checks whether the current user holds the lock on the business entity.
     * If the business entity is transient or its locking policy is not
     * pessimistic, <code>true</code> is returned.
     *
     * @param obo instance of type BusinessEntity.
     * @return boolean <ul>
     *            <li><code>true</code> if user owns lock on business entity.
     *            <li><code>false</code> otherwise </ul>
     * @throws PersistenceException <ul>
     *             <li>Error occurred while trying to get locking attempt
     *             <li>Error occurred while trying to check if object is locked
     *             <li>Errror occurred while trying to remove Lock </ul>
     * @throws BOException <ul> <li> Any exception while trying to retrieve
     *         the business class information.
     */
    public static boolean hasLock(TaBusinessEntity obo) throws PersistenceException, BOException {
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>hasLock(BusinessEntity obo=" + obo.getOid() + ")");
        // checkObject turns the argument, which may be a reference, into the implementation whose
        // class id and transient state are checked below.
        BusinessEntity boImpl = com.brivelio.ta.persistence.resources.PersistenceUtils.checkObject(obo);
        int lockingPolicy = LocksCollection.getLockingPolicy(boImpl.getClassId());
        // The service is consulted only for a persistent entity whose class uses pessimistic
        // locking. For a transient entity or any other locking policy, the method returns true
        // without touching the store.
        if (!(boImpl.isTransient() || !com.brivelio.ta.persistence.resources.PersistenceUtils.isPessimistic(lockingPolicy))) {
            int classID = boImpl.getClassId();
            IPersistence ipers = null;
            try {
                ipers = PersistenceUtils.getPersistenceService(classID);
                boolean ret = ipers.hasLock(boImpl);
                if (logger.isEnabledFor(Level.INFO))
                    logger.info("<<hasLock(), return:" + ret);
                return ret;
            } catch (PersistenceException e) {
                if (logger.isEnabledFor(Level.ERROR))
                    logger.error("Error occurred while checking if BO(" + boImpl.getOid() + ") is locked! Rethrowing exception...");
                throw e;
            } catch (BOException e) {
                if (logger.isEnabledFor(Level.ERROR))
                    logger.error("Error occurred while checking if BO(" + boImpl.getOid() + ") is locked! Rethrowing exception...");
                throw e;
            } catch (TaException pe) {
                String extraInfo = "Error occurred while checking if BO(" + boImpl.getOid() + ") is locked! Rethrowing exception...";
                throw new PersistenceException(pe, new LocalizedMessage("WS_HAS_LOCK_ERROR", extraInfo));
            }
        }
        if (logger.isEnabledFor(Level.INFO))
            logger.info("Either BO is transient or locking policy is not 'pessimistic', locking-policy-" + lockingPolicy);
        if (logger.isEnabledFor(Level.INFO))
            logger.info("<<hasLock(), return: true");
        return true;
    }

    /**
     * Checks if current user owns the lock for the business entity. If the
     * business entity is transient or its locking policy is not pessimistic,
     * <code>true</code> is returned.
     * @param obo instance of type BusinessEntity.
     * @return boolean user owns lock on business entity.
     * @throws PersistenceException <ul>
     *             <li>Error occurred while trying to get locking attempt
     *             <li>Error occurred while trying to check if object is locked
     *             <li>Errror occurred while trying to remove Lock </ul>
     * @throws BOException <ul> <li> Any exception while trying to retrieve
     *         the business class information.
     */
    public static boolean ownLock(TaBusinessEntity obo) throws PersistenceException, BOException {
        // The whole entity is logged here, while hasLock and getLockOwner log only its Oid.
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>ownLock(BusinessEntity obo=" + obo + ")");
        BusinessEntity boImpl = com.brivelio.ta.persistence.resources.PersistenceUtils.checkObject(obo);
        int lockingPolicy = LocksCollection.getLockingPolicy(obo.getClassId());
        // This is the same shortcut as in hasLock: only a persistent, pessimistically locked
        // entity is checked against the store.
        if (!(boImpl.isTransient() || !com.brivelio.ta.persistence.resources.PersistenceUtils.isPessimistic(lockingPolicy))) {
            int classID = boImpl.getClassId();
            IPersistence ipers = null;
            try {
                ipers = PersistenceUtils.getPersistenceService(classID);
                boolean ret = ipers.ownLock(boImpl);
                if (logger.isEnabledFor(Level.INFO))
                    logger.info("<<ownLock(), return:" + ret);
                return ret;
            } catch (PersistenceException e) {
                if (logger.isEnabledFor(Level.ERROR))
                    logger.error("Error occurred while checking if BO(" + boImpl.getOid() + ") is locked by current user! Rethrowing exception...");
                throw e;
            } catch (BOException e) {
                if (logger.isEnabledFor(Level.ERROR))
                    logger.error("Error occurred while checking if BO(" + boImpl.getOid() + ") is locked by current user! Rethrowing exception...");
                throw e;
            } catch (TaException pe) {
                String extraInfo = "Error occurred while checking if BO(" + boImpl.getOid() + ") is locked by current user! Rethrowing exception...";
                throw new PersistenceException(pe, new LocalizedMessage("WS_OWN_LOCK_ERROR", extraInfo));
            }
        }
        if (logger.isEnabledFor(Level.INFO))
            logger.info("Either BO is transient or locking policy is not 'pessimistic', locking-policy-" + lockingPolicy);
        if (logger.isEnabledFor(Level.INFO))
            logger.info("<<ownLock(), return: true");
        return true;
    }

    /**
     * Gets the owner of the lock for the specified business entity. If the
     * business entity is transient or its locking policy is not pessimistic,
     * the currentUser of the TaContext is returned.
     * @param obo instance of type BusinessEntity.
     * @return Oid of the user that owns the lock, or the currentUser.
     * @throws PersistenceException <ul>
     *             <li>Error occurred while trying to get locking attempt
     *             <li>Error occurred while trying to check if object is locked
     *             <li>Errror occurred while trying to remove Lock </ul>
     * @throws BOException <ul> <li> Any exception while trying to retrieve
     *         the business class information.
     */
    public static Oid getLockOwner(TaBusinessEntity obo) throws PersistenceException, BOException {
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>getLockOwner(BusinessEntity obo=" + obo.getOid() + ")");
        BusinessEntity boImpl = com.brivelio.ta.persistence.resources.PersistenceUtils.checkObject(obo);
        //Quick return if no locking required.
        int lockingPolicy = LocksCollection.getLockingPolicy(boImpl.getClassId());
        // For a persistent, pessimistically locked entity, the owner comes from the persistence
        // service; the service's result is returned as is.
        if (!(boImpl.isTransient() || !com.brivelio.ta.persistence.resources.PersistenceUtils.isPessimistic(lockingPolicy))) {
            int classID = boImpl.getClassId();
            IPersistence ipers = null;
            try {
                ipers = PersistenceUtils.getPersistenceService(classID);
                Oid oid = ipers.getLockOwner(boImpl);
                if (logger.isEnabledFor(Level.INFO))
                    logger.info("<<getLockOwner(), return:" + oid);
                return oid;
            } catch (PersistenceException e) {
                if (logger.isEnabledFor(Level.ERROR))
                    logger.error("Error occurred while getting Oid of lock ownerfor BO(" + boImpl.getOid() + ")! Rethrowing exception...");
                throw e;
            } catch (BOException e) {
                if (logger.isEnabledFor(Level.ERROR))
                    logger.error("Error occurred while getting Oid of lock ownerfor BO(" + boImpl.getOid() + ")! Rethrowing exception...");
                throw e;
            } catch (TaException pe) {
                String extraInfo = "Error occurred while getting Oid of lock owner for BO(" + boImpl.getOid() + ")! Rethrowing exception...";
                throw new PersistenceException(pe, new LocalizedMessage("WS_LOCK_OWNER_ERROR", extraInfo));
            }
        }
        if (logger.isEnabledFor(Level.INFO))
            logger.info("Either BO is transient or locking policy is not 'pessimistic', locking-policy-" + lockingPolicy);
        // With no store-side lock to consult, the current user is reported as the owner. A failure
        // to obtain the user surfaces as a WorkspaceException rather than a PersistenceException.
        try {
            Oid oid = TaContext.getCurrentUser().getOid();
            if (logger.isEnabledFor(Level.INFO))
                logger.info("<<getLockOwner(), return:" + oid);
            return oid;
        } catch (TaContextException oce) {
            String extraInfo = "Error occurred while getting Oid of current user! Rethrowing exception...";
            throw new WorkspaceException(oce, new LocalizedMessage("WS_LOCK_OWNER_ERROR", extraInfo));
        }
    }

    /**
     * Execute a query within the current workspace with the current
     * container user's authorization. The standard SQL syntax string is passed
     * as an argument. The maximum number of rows to be fetched can also be
     * specified as an argument. If the size of the result set returns is larger
     * than the maximum number of rows specified, the result set returned will
     * only contain the number of rows specified.
     *
     * @param persistence
     *            The persistence name (String).
     * @param sql
     *            The query string (String).
     * @param maxRows
     *            The maximum number of rows allowed to be returned (int). Set
     *            to <code>Workspace.NOMAXROWS</code> to return all rows.
     * @return A <code>SqlResultSet</code> instance, which is INDEPENDENT of
     *         any persistence resources.
     * @throws PersistenceException If the query fails.
     * @deprecated use
     *             {@link QueryHelper#executeQuery(String, String, int)}.
     */
    @Deprecated
    public static SqlResultSet executeQuery(String persistence, String sql, int maxRows) throws PersistenceException {
        return QueryHelper.executeQuery(persistence, sql, maxRows);
    }

    /**
     * Execute a query within the current workspace with the current
     * container user's authorization. The standard SQL syntax string is passed
     * as an argument.
     *
     * @param persistence The persistence name (String).
     * @param sql The query string (String).
     * @return A <code>SqlResultSet</code> instance, which is INDEPENDENT of
     *         any persistence resources.
     * @throws PersistenceException If the query fails.
     * @deprecated use
     *             {@link QueryHelper#executeQuery(String, String)}.
     */
    @Deprecated
    public static SqlResultSet executeQuery(String persistence, String sql) throws PersistenceException {
        return QueryHelper.executeQuery(persistence, sql);
    }

    /**
     * Execute an Update within the current workspace with the current
     * container user's authorization and commit the changes.
     *
     * @param persistence The persistence name (String).
     * @param sql The query string (String).
     * @return The updated row count.
     * @throws PersistenceException If the query fails.
     * @deprecated use
     *             {@link QueryHelper#executeAndCommitUpdate(String, String)}.
     */
    @Deprecated
    public static int executeAndCommitUpdate(String persistence, String sql) throws PersistenceException {
        return QueryHelper.executeAndCommitUpdate(persistence, sql);
    }

    /**
     * Get the number of locks outstanding for a particular TaCurrentUser within
     * a particular persistence.
     *
     * @param persistence The name of the persistent store.
     * @param user The user's Oid.
     * @return The number of locks outstanding for the particular user.
     * @throws PersistenceException <ul>
     *             <li>Error occurred while Getting Number of locks
     *             <li>Connection problems </ul>
     */
    public static int getNumberOfLocks(String persistence, Oid user) throws PersistenceException {
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>getNumberOfLocks(String persistence=" + persistence + ", Oid user=" + user + ")");
        IPersistence ipers = null;
        try {
            // The service is looked up by persistence name, not by class id, because the lock
            // count covers every class in that store for the given user.
            ipers = PersistenceUtils.getPersistenceService(persistence);
            int ret = ipers.getNumberOfLocks(user);
            if (logger.isEnabledFor(Level.INFO))
                logger.info("<<getNumberOfLocks(), return:" + ret);
            return ret;
        } catch (PersistenceException e) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while getting number of locks for user(" + user + ")!  Rethrowing exception...");
            throw e;
        } catch (TaException pe) {
            String extraInfo = "Error occurred while getting number of locks for user(" + user + ")!  Rethrowing exception...";
            throw new PersistenceException(pe, new LocalizedMessage("WS_NUM_LOCKS_ERROR", extraInfo));
        }
    }

    /**
     * Removes all of the locks for a particular user.
     *
     * @param persistence
     *            The name of the persistent store.
     * @param user
     *            The user's Oid.
     * @throws PersistenceException
     *                <ul>
     *                <li>Error occurred while clearing locks
     *                <li>Connection problems
     *                </ul>
     */
    public static void clearLocks(String persistence, Oid user) throws PersistenceException {
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>clearLocks(String persistence=" + persistence + ", Oid user=" + user + ")");
        IPersistence ipers = null;
        try {
            // This removes every lock the user holds in the named store, not just the locks of one
            // class.
            ipers = PersistenceUtils.getPersistenceService(persistence);
            ipers.clearLocks(user);
            if (logger.isEnabledFor(Level.INFO))
                logger.info("locks cleared!");
        } catch (PersistenceException e) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while clearing locks for user(" + user + ")!  Rethrowing exception...");
            throw e;
        } catch (TaException pe) {
            String extraInfo = "Error occurred while clearing locks for user(" + user + ")!  Rethrowing exception...";
            throw new PersistenceException(pe, new LocalizedMessage("WS_CLEAR_LOCKS_ERROR", extraInfo));
        }
    }

    /**
     * Read the enum for the corresponding domain ID and persistence.
     *
     * @param persistence The name of the persistent store.
     * @param domainId The integer domain ID of the enum to be read.
     * @return The enumeration corresponding to this domain ID.
     * @throws PersistenceException <ul>
     *             <li>Error occurred while reading enums
     *             <li><Connection problems </ul>
     */
    public static TaEnum readEnum(String persistence, int domainId) throws PersistenceException {
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>readEnum(String persistence=" + persistence + ", int domainId=" + domainId + ")");
        // The service lookup has its own try block so that its services-package exception is
        // wrapped as WS_ERROR_READING_ENUM before readEnum is attempted.
        IPersistence ipers = null;
        try {
            ipers = PersistenceUtils.getPersistenceService(persistence);
        } catch (com.brivelio.ta.persistence.services.PersistenceException pe) {
            String extraInfo = "Error occurred while getting persistence service for domainId(" + domainId + ")!  Rethrowing exception...";
            throw new PersistenceException(pe, new LocalizedMessage("WS_ERROR_READING_ENUM", extraInfo));
        }
        try {
            TaEnum taEnum = ipers.readEnum(domainId);
            if (logger.isEnabledFor(Level.INFO))
                logger.info("<<readEnum(), return:" + taEnum);
            return taEnum;
        } catch (PersistenceException pe) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while reading enum for domainId(" + domainId + ")!  Rethrowing exception...");
            throw pe;
        } catch (TaException oe) {
            String extraInfo = "Error occurred while reading enum for domainId(" + domainId + ")!  Rethrowing exception...";
            throw new PersistenceException(oe, new LocalizedMessage("WS_ERROR_READING_ENUM", extraInfo));
        }
    }

    /**
     * Escapes any single quotes present in a string for safe inclusion in a SQL
     * query.
     *
     * @param s the string to be escaped.
     * @return the escaped string, where every single quote character is doubled
     *         e.g. "Hello 'There' " becomes "Hello ''There'' "
     */
    public static String escapeSingleQuotes(String s) {
        // The input and the escaped result are both written to the INFO log in full.
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>escapeSingleQuotes(String s=" + s + ")");
        // Every single quote is doubled. For example, O'Brien becomes O''Brien, which is 8
        // characters in and 9 out. Other characters are left as they are.
        String ret = StringReplace.replace(s, "'", "''");
        if (logger.isEnabledFor(Level.INFO))
            logger.info("<<escapeSingleQuotes(), return:" + ret);
        return ret;

    }

    /**
     * The method is used to retrieve a table name for  a given business
     * object class id.
     *
     * @param classID
     *            The business object's class ID
     * @return A <code>String</code> containing the table name.
     * @throws ClassInformationException
     * @deprecated use
     *             {@link ClassInformationHelper#getTableName(java.lang.Class<? extends TaBusinessEntity>)}.
     */
    @Deprecated
    public static String getTableName(int classID) throws ClassInformationException {
        return ClassInformationHelper.getTableName(ClassInformationHelper.getClassType(classID));
    }

    /**
     * This method is to return history table name of a class from its class id
     *
     * @param classID An integer value representing the class id for the history
     *                of which we need the table name to be returned
     * @return table name of the history table as String
     * @throws ClassInformationException
     * @deprecated use
     *             {@link ClassInformationHelper#getHistoryTableName(java.lang.Class)}.
     */
    @Deprecated
    public static String getHistoryTableName(int classID) throws ClassInformationException {
        return ClassInformationHelper.getHistoryTableName(ClassInformationHelper.getClassType(classID));
    }

    /**
     * The method is used to retrieve a view name for  a given business
     * object class id.
     *
     * @param classID
     *            The business object's class ID
     * @return A <code>String</code> containing the view name.
     * @throws ClassInformationException
     * @deprecated use
     *             {@link ClassInformationHelper#getViewName(java.lang.Class<? extends TaBusinessEntity>)}.
     */
    @Deprecated
    public static String getViewName(int classID) throws ClassInformationException {
        return ClassInformationHelper.getViewName(ClassInformationHelper.getClassType(classID));
    }

    /**
     * The method is used to retrieve a sequence name for a given business
     * object class id
     *
     * @param classID
     *            The business object's class ID
     * @return A <code>String</code> containing the sequence name.
     * @throws ClassInformationException
     * @deprecated use
     *             {@link ClassInformationHelper#getSequenceName(java.lang.Class<? extends TaBusinessEntity>)}.
     */
    @Deprecated
    public static String getSequenceName(int classID) throws ClassInformationException {
        return ClassInformationHelper.getSequenceName(ClassInformationHelper.getClassType(classID));
    }

    /**
     * The method is used to get the name of the column corresponding to the
     * given attribute name.
     *
     * @param attributeName
     *            business object's attribute name.
     * @param classID
     *            business object's class id.
     * @return the name of the column corresponding to the attribute name
     *         passed.
     * @throws ClassInformationException
     * @deprecated use
     *             {@link ClassInformationHelper#getColumnName(java.lang.Class<? extends TaBusinessEntity>, java.lang.String)}.
     */
    @Deprecated
    public static String getColumnName(String attributeName, int classID) throws ClassInformationException {
        return ClassInformationHelper.getColumnName(ClassInformationHelper.getClassType(classID), attributeName);
    }

    /**
     * The method is used to get the name of the column corresponding to the
     * given attribute name, when it is unknown whether the attribute is static
     * or dynamic
     *
     * @param attributeName
     *            business object's attribute name.
     * @param classID
     *            business object's class id.
     * @return the name of the column corresponding to the attribute name
     *         passed, or null.
     * @deprecated use
     *             {@link ClassInformationHelper#getColumnNameOrNull(java.lang.Class<? extends TaBusinessEntity>, java.lang.String)}.
     */
    @Deprecated
    public static String getColumnNameOrNull(String attributeName, int classID) {
        return ClassInformationHelper.getColumnNameOrNull(ClassInformationHelper.getClassType(classID), attributeName);
    }

    /**
     * The method is used to get the name of the column corresponding to the
     * passed attribute name.
     *
     * @param ai AttributeInformation instance
     * @return the name of the column corresponding to the attribute passed
     * @deprecated use
     *             {@link ClassInformationHelper#getColumnName(AttributeInformation)}.
     */
    @Deprecated
    public static String getColumnName(AttributeInformation ai) {
        return ClassInformationHelper.getColumnName(ai);
    }

    /**
     * The method is used to check to see if a given name is an attribute of a
     * class or the domain table corresponding to an enumeration.
     *
     * @param attributeName
     *            attribute name
     * @param classID
     *            business object's class id.
     * @return boolean
     *         <ul>
     *         <li><code>true<code> if attribute name passed is an attribute of the given class or the domain table corresponding to an enumeration
     *         <li>else <code>false<code>
     *         </ul>
     * @deprecated use
     *             {@link ClassInformationHelper#isAttribute(java.lang.Class<? extends TaBusinessEntity>, java.lang.String)}.
     *
     */
    @Deprecated
    public static boolean isAttribute(String attributeName, int classID) {
        return ClassInformationHelper.isAttribute(ClassInformationHelper.getClassType(classID), attributeName);
    }

    /**
     * The method is used to check to see if a given name is an extension
     * property of a class or an enumeration.
     *
     * @param attributeName attribute name
     * @param classID business object's class id.
     *
     * @return boolean
     *         <ul>
     *         <li><code>true</code> if the passed name is an extension
     *         property of the given class or an enumeration
     *         <li>else <code>false</code>
     *         </ul>
     * @deprecated use
     *             {@link ClassInformationHelper#isExtensionAttribute(java.lang.Class<? extends TaBusinessEntity>, java.lang.String)}.
     */
    @Deprecated
    public static boolean isExtensionAttribute(String attributeName, int classID) {
        return ClassInformationHelper.isExtensionAttribute(ClassInformationHelper.getClassType(classID), attributeName);
    }

    /**
     * The method is used to check to see if a given name is a normal
     * attribute of a class.
     *
     * @param attributeName attribute name
     * @param classID business object's class id.
     *
     * @return boolean
     *         <ul>
     *         <li><code>true</code> if the passed name is a normal
     *         attribute of the given class
     *         <li>else <code>false</code>
     *         </ul>
     */
    public static boolean isNormalAttribute(String attributeName, int classID) {
        if (logger.isInfoEnabled()) {
            logger.info("isNormalAttribute(String, int) - start");
        }

        boolean retValue = false;

        // The class information is fetched by class id through the private helper below.
        ClassInformation ci = Workspace.getClassInformation(classID);
        // A non-null lookup result is the only thing that makes this method return true.
        if (ci.getAttributeInformationOrNull(attributeName, true) != null) {
            retValue = true;
        }

        if (logger.isInfoEnabled()) {
            logger.info("isNormalAttribute(String, int) - end - return value=" + retValue);
        }
        return retValue;
    }

    /**
     * The method is used to retrieve the table name of a many-to-many
     * relationship.
     *
     * @param relInfo relationship information
     * @return
     * @throws PersistenceException
     * @deprecated use
     *             {@link ClassInformationHelper#getMMRelTableName(java.lang.Class<? extends TaBusinessEntity>, java.lang.String)}.
     */
    @Deprecated
    public static String getMMRelTableName(RelInformation relInfo) throws PersistenceException {
        int classId = relInfo.getClassId();
        String relAttribute = relInfo.getName();
        return ClassInformationHelper.getMMRelTableName(ClassInformationHelper.getClassType(classId), relAttribute);
    }

    /**
     * This method gets relationship column name. It is used to identify the column which is
     * used to hold references to instances of context class objects.
     *
     * @param relInfo relationship information
     * @return
     * @throws PersistenceException
     * @deprecated use
     *             {@link ClassInformationHelper#getRelColumnNameC(java.lang.Class<? extends TaBusinessEntity>, java.lang.String)}.
     */
    @Deprecated
    public static String getRelColumnNameC(RelInformation relInfo) throws PersistenceException {
        int classId = relInfo.getClassId();
        String relAttribute = relInfo.getName();
        return ClassInformationHelper.getRelColumnNameC(ClassInformationHelper.getClassType(classId), relAttribute);
    }

    /**
     * Used to identify the column which is used to hold references to instances
     * the other class objects
     *
     * @param relInfo relationship information
     * @return
     * @throws PersistenceException
     * @deprecated use
     *             {@link ClassInformationHelper#getRelColumnNameI(java.lang.Class<? extends TaBusinessEntity>, java.lang.String)}.
     */
    @Deprecated
    public static String getRelColumnNameI(RelInformation relInfo) throws PersistenceException {
        int classId = relInfo.getClassId();
        String relAttribute = relInfo.getName();
        return ClassInformationHelper.getRelColumnNameI(ClassInformationHelper.getClassType(classId), relAttribute);
    }

    /**
     * This method has been replaced by InternalPersistenceHelper.getDatabaseType(String persistenceName)
     * @deprecated use
     *             {@link InternalPersistenceHelper#getDatabaseType(String)}.
     */
    @Deprecated
    public static int getDatabaseType(String persistenceName) throws PersistenceException {
        return InternalPersistenceHelper.getDatabaseType(persistenceName);
    }

    /**
     * This method has been replaced by PersistenceHelper.getNextSequenceId(String sequenceName, String persistenceName)
     * @deprecated use
     *             {@link PersistenceHelper#getNextSequenceId(String, String)}.
     */
    @Deprecated
    public static long getNextSequenceId(String sequenceName, String persistenceName) throws PersistenceException {
        return PersistenceHelper.getNextSequenceId(sequenceName, persistenceName);
    }

    /**
     * This method has been replaced by PersistenceHelper.getNextSequenceId(Class)
     * @deprecated use
     *             {@link PersistenceHelper#getNextSequenceId(Class)}.
     */
    @Deprecated
    public static long getNextSequenceId(int classId) throws PersistenceException {
        return PersistenceHelper.getNextSequenceId(ClassInformationHelper.getClassType(classId));
    }

    /**
     * Method retrieves the Databasetype information, associated with the
     * specified persistence name
     *
     * @param persistenceName the name of the persistence to be looked up
     * @return boolean true if db2/400 false otherwise
     * @throws PersistenceException
     * @deprecated use
     *             {@link PersistenceHelper#isDatabaseDB2iseries(String)}.
     */
    @Deprecated
    public static boolean isDatabaseDB2iseries(String persistenceName) throws PersistenceException {
        return PersistenceHelper.isDatabaseDB2iseries(persistenceName);
    }

    /**
     * Method retrieves the Databasetype information, associated with
     * the persistence of the given BO ClassID
     *
     * @param boClassID
     * @return
     * @throws PersistenceException
     * @deprecated use
     *             {@link PersistenceHelper#isDatabaseDB2iseries(java.lang.Class)}.
     */
    @Deprecated
    public static boolean isDatabaseDB2iseries(int boClassID) throws PersistenceException {
        return PersistenceHelper.isDatabaseDB2iseries(ClassInformationHelper.getClassType(boClassID));
    }

    /**
     * Checks to see if the current database is DB2 iSeries Native UDB database
     *
     * @param persistenceName
     * @return
     * @deprecated
     */
    @Deprecated
    public static boolean isDatabaseDB2iseriesUDB(String persistenceName) {
    	// The initial false is always overwritten or skipped, because the method either returns
    	// the service's answer or rethrows.
    	boolean isDB2iseriesUDB = false;
        try {
            IPersistence persistence = PersistenceUtils.getPersistenceService(persistenceName);
            isDB2iseriesUDB = persistence.isDatabaseDB2iseriesUDB();
            return isDB2iseriesUDB;
        } catch (RuntimeException ex) {
            logger.error("Error in isDatabaseDB2iseriesUDB()",ex);
            throw ex;
        }
    }

    /**
     * Checks to see if the current database is DB2 iSeries Native UDB database
     *
     * @param boClassID
     * @return
     * @throws PersistenceException
     * @deprecated
     */
    @Deprecated
    public static boolean isDatabaseDB2iseriesUDB(int boClassID) throws PersistenceException {
        boolean isDB2iseriesUDB = false;
        try {
            IPersistence persistence = PersistenceUtils.getPersistenceService(boClassID);
            isDB2iseriesUDB = persistence.isDatabaseDB2iseriesUDB();
            return isDB2iseriesUDB;
        } catch (RuntimeException ex) {
            logger.error("Error in isDatabaseDB2iseriesUDB()", ex);
            throw ex;
        }
    }

    /**
     * Checks to see if the current database is an old DB2 iSeries database
     *
     * @param persistenceName
     * @return
     * @throws PersistenceException
     * @deprecated
     */
    @Deprecated
    public static boolean isDatabaseDB2iseriesOld(String persistenceName) throws PersistenceException {
    	boolean isDB2iseriesOld = false;
        try {
            IPersistence persistence = PersistenceUtils.getPersistenceService(persistenceName);
            isDB2iseriesOld = persistence.isDatabaseDB2iseriesOld();
            return isDB2iseriesOld;
        } catch (RuntimeException ex) {
            logger.error("Error in isDatabaseDB2iseriesOld()",ex);
            throw ex;
        }
    }

    /**
     * Checks to see if the current database is an old DB2 iSeries database
     *
     * @param boClassID
     * @return
     * @throws PersistenceException
     */
    public static boolean isDatabaseDB2iseriesOld(int boClassID) throws PersistenceException {
    	boolean isDB2iseriesOld = false;
        try {
            IPersistence persistence = PersistenceUtils.getPersistenceService(boClassID);
            isDB2iseriesOld = persistence.isDatabaseDB2iseriesOld();
            return isDB2iseriesOld;
        } catch (RuntimeException ex) {
            logger.error("Error in isDatabaseDB2iseriesOld()", ex);
            throw ex;
        }
    }

    /**
     * Checks for the existence of a container connection pooling.
     *
     * @return boolean indicating the presence of a container connection pool
     */
    public static boolean isContainerConnectionPooling() {
        // Only the framework's own TaConnectionSupplierImpl counts as "no container pooling". Any
        // other supplier, including a subclass of it, reports pooling. The check is repeated on
        // every call, so a change of supplier is picked up.
        ConnectionSupplier connSupplier = Factory.getConnectionSupplier();
        if (connSupplier instanceof TaConnectionSupplierImpl) {
            return false;
        } else {
            return true;
        }
    }

	/**
	 * Returns an object implementing the WorkspaceEventSource interface which
     * emits workspace events. The workspace event source is not necessarily
     * created when an instance
	 *  of the Workspace object is created.  It is only created when first
	 *  requested via this method.
	 * @return workspace event source object
	 */
	public WorkspaceEventSource getWorkspaceEventSource() {
		// This is the same lazy creation as in getWorkspaceEventController. Both methods return
		// one shared object, so listeners registered through the source are seen by the
		// controller.
		if ( workspaceEventSourceImpl == null )
			workspaceEventSourceImpl = new WorkspaceEventSourceImpl( this ) ;
		return workspaceEventSourceImpl ;
	}

	/**
	 * Returns the workspace event controller, creating it on first request.
	 *
	 * @return workspace event controller implementation object
	 * @see #getWorkspaceEventSource()
	 */
	protected WorkspaceEventController getWorkspaceEventController() {
		if ( workspaceEventSourceImpl == null )
			workspaceEventSourceImpl = new WorkspaceEventSourceImpl( this ) ;
		return workspaceEventSourceImpl ;
	}

	/**
	* The event source object used in this workspace is replaced with
	* the event source object in the workspace passed in.
	*
	* N.B. the event source object should only be replaced when
	* the workspace contents are replaced.
	*
	* @param workspace workspace containing an event source object which will
	* be used in this workspace.
	*/
	public void updateWorkspaceContents(Workspace workspace) {
		// The other workspace's event source object itself is shared, so after this call both
		// workspaces emit through the same instance. If the other workspace never created one,
		// this workspace's field becomes null and is recreated lazily on next request.
		this.workspaceEventSourceImpl= workspace.workspaceEventSourceImpl;
	}

    /**
     * Get persitence service name for the class id.
     * (This method would throw com.brivelio.ta.persistence.PersistenceException  instead of com.brivelio.ta.persistence.services.PersistenceException)
     * @param classId is represent class
     * @throws PersistenceException
     * @deprecated use
     *             {@link InternalPersistenceHelper#getPersistenceServiceName(java.lang.Class)}.
     */
    @Deprecated
    public static String getPersistenceServiceName(int classId) throws PersistenceException {
        try {
            Class<? extends TaBusinessEntity> type = ClassInformationHelper.getClassType(classId);
            return InternalPersistenceHelper.getPersistenceServiceName(type);
        } catch (PersistenceException e) {
            throw e;
        } catch (TaException oe) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Exception in Workspace while trying to retrieve a persistence service name from a class ID",oe);
            // Any other failure is logged and reported as CLSINFO_ID_NOT_MAPPED, carrying the
            // class id.
            throw new PersistenceException(oe, new LocalizedMessage("CLSINFO_ID_NOT_MAPPED", new Integer(classId)));
        }
    }

    /**
     * This method return associated class information from its <code>classID</code>
     *
     * @param classID class id of generic data object class
     * @return instance of class information
     * @see ClassInformation
     *
     * @deprecated use
     *             {@link ClassInformationHelper#getClassInformation(int)}.
     */
    @Deprecated
    private static ClassInformation getClassInformation(int classID) {
        return ClassInformationHelper.getClassInformation(classID);
    }

    /**
     * Reads a business entity's last update time stamp from the database. This method delegates
     * to an internal persistence helper method of the same name.
     *
     * @param oid
     *            The Oid of the business entity in question
     * @return A DateTime indicating the last update time of the business entity
     *
     * @deprecated use
     *             {@link InternalPersistenceHelper#getLastUpdateDateFromDB(com.brivelio.ta.bo.Oid)}.
     */
    @Deprecated
    public static DateTime getLastUpdateDateFromDB(Oid oid) {
        return InternalPersistenceHelper.getLastUpdateDateFromDB(oid);
    }

    /**
     * @see com.brivelio.ta.persistence.WorkspaceClient#getStatus()
     */
    @Override
    public WorkspaceStatus getStatus() {
        return this.status;
    }

    /**
     * Sets the status of the workspace
     * @param newStatus
     */
    public void setStatus(WorkspaceStatus newStatus) {
        this.status = newStatus;
    }
    /**
     * Sets this workspace as a read only workspace.
     * @param isReadOnlyValue Whether this workspace is read only
     */
    public void setReadOnly(boolean isReadOnlyValue) {
        this.isReadOnly = isReadOnlyValue;
    }

    /**
     * Determines the status of this workspace as read/write
     * @return True if this workspace is read only, otherwise
     * false.
     */
    public boolean isReadOnly() {
        return isReadOnly;
    }

    /**
     * Execute a Query within the current workspace, without paging results, but
     * also calculate overall count. If an empty result set is returned, no
     * exception is thrown.
     *
     * @param <E> The type of BusinessEntity
     * @param qry
     *            Query instance
     *
     * @return a QueryResultSet which hold references to the business entities
     *         found within the current workspace that satisfy condition
     *         specified in the query. If there are no such instances, the list
     *         will be empty
     *
     * @throws PersistenceException <ul><li>Error occurred while commiting the
     *                                      search condition.
     *                                  <li>Error occurred while querying the
     *                                      persistence store </ul>
     *
     * @throws BOException <ul> <li> Any exception while trying to retrieve the
     *                             business class information.</ul>
     * @deprecated use
     *             {@link Query#executeQueryAndCount()}.
     */
    @Deprecated
    public static <E extends TaBusinessEntity> QueryResults<E> queryAndCount(Query<E> qry) throws PersistenceException, BOException {
        return QueryHelper.executeAndCount(qry);
    }

    /*
     * toString
     *
     * print useful id of workspace
     */
    @Override
    public String toString() {
    	// The instance number is the only identifying detail, which keeps log lines short and
    	// distinct per workspace.
    	return "Workspace #" + this.instanceNo;
    }

    /**
     * This implementation always returns null, whatever forGUI is.
     */
    public String getCreationStackString(boolean forGUI) {
    	return null;
    }

    /**
     * The counter-assigned number is unboxed here; it is never null because it is set at
     * construction.
     */
    public long getInstanceNo()	{
    	return this.instanceNo;
    }

    @Override
    public boolean isClassicWS() {
    	return isClassicWS;
    }
}
