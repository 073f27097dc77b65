/*
 * Queues the persistent business entities to lock and unlock within one unit of work, then writes
 * that intent to the TLOCK table as row inserts and deletes. lock and unlock first resolve the
 * locking policy for the entity's class; under the optimistic or none policy they do nothing,
 * otherwise they move the entity between the locks list and the unlocks map, so the latest call
 * for an entity wins. execute, given a connection, reads the current user and runs all inserts
 * before any delete, turning a vendor duplicate-key code into AlreadyLockedException. The static
 * helpers read a lock's owner, count a user's locks or clear them, each on its own connection from
 * the connection supplier.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.ConfigurationCache;
import com.brivelio.ta.application.IApplication;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.InvalidOidException;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.WorkspaceBase;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LocksCollection {

	private static final Logger logger = Logger
			.getLogger(LogUtils.loggerName(LocksCollection.class.getName()));

	/**
	 * Written into column C of every lock row inserted by executeLocks.
	 */
	static final int LOCK_CLASSID = 2;

	public static final String LOCK_TABLE = "TLOCK";
	public static final String LOCKING_POLICY = "LockingPolicy";

	/**
	 * This column and I_LOCKED_OBJECT together identify the locked entity; getLockOwner and
	 * executeUnlocks filter on both.
	 */
	public static final String C_LOCKED_OBJECT = "C_OOBJECT_LOCKEDOBJECT";
	public static final String I_LOCKED_OBJECT = "I_OOBJECT_LOCKEDOBJECT";

	/**
	 * Vendor codes that executeLocks maps to AlreadyLockedException, each only when the
	 * persistence's database type is that vendor's; code 1 from a non-Oracle database, for
	 * example, ends as a plain PersistenceException.
	 */
	public static final int ORACLE_PK_VIOLATION = 1;
	public static final int ORACLE_BATCH_ERROR = 17081;
	public static final int MYSQL_PK_VIOLATION = 1062;
	public static final int MS_SQL_DUPLICATE_KEY_ERROR1 = 2601;
	public static final int MS_SQL_DUPLICATE_KEY_ERROR2 = 2627;
	public static final int DB2_DUPLICATE_KEY_ERROR = -803;

	/**
	 * Created on first unlock; maps an Integer class id to a List of entities awaiting a delete,
	 * so executeUnlocks can issue one delete per class and chunk.
	 */
	private Map unlocks = null;
	/**
	 * Created on first lock; entities awaiting a lock insert, held without duplicates, in the
	 * order that is paired with the generated lock indices.
	 */
	private List locks = null;

	private String persistenceName = null;

	/**
	 * The persistence name selects the database type, the system date and the lock index source
	 * used when the queued work is executed.
	 */
	LocksCollection(String persitenceName) {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>LocksCollection(" + "String persistenceName="
					+ persitenceName + ")");
		}
		this.persistenceName = persitenceName;
	}

	/**
	 * Maps the class id to its persistence service name so every class stored by one service
	 * shares one policy.
	 */
	public static int getLockingPolicy(int classID) {
		String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils
				.getPersistenceServiceName(classID);
		return getLockingPolicy(persistenceName);
	}

	/**
	 * Resolution order: the configuration cache, then the repository config string, then
	 * pessimistic; a value taken from the string is stored back through the application so later
	 * calls can return from the cache step.
	 */
	public static int getLockingPolicy(String persistenceName) {
		int lockingPolicy = -1;
		IApplication app = null;
		try {
			app = Ta.getInstance().getApplication();
			ConfigurationCache configCache = (ConfigurationCache) app
					.getConfiguration();
			// Without a configuration the pessimistic default is returned and nothing is stored.
			if (configCache == null) {
				if (logger.isEnabledFor(Level.WARN)) {
					logger
							.warn("Could not get application configuration, defaulting to pessimistic locking policy");
				}
				return WorkspaceBase.LOCKING_PESSIMISTIC;
			}

			lockingPolicy = configCache.getLockingPolicy(persistenceName);
			// -1 means no policy is recorded yet for this persistence name.
			if (lockingPolicy != -1) {
				return lockingPolicy;
			}

			String policy = Config.getInstance().getPersistenceResource(
					persistenceName).getLockingPolicy();

			// The string is matched case-insensitively; a missing value and an unrecognised one
			// such as "strict" both resolve to pessimistic.
			if (policy == null) {
				app.setLockingPolicy(persistenceName, WorkspaceBase.LOCKING_PESSIMISTIC);
				return WorkspaceBase.LOCKING_PESSIMISTIC;
			} else if (policy.equalsIgnoreCase("pessimistic")) {
				app.setLockingPolicy(persistenceName, WorkspaceBase.LOCKING_PESSIMISTIC);
				return WorkspaceBase.LOCKING_PESSIMISTIC;
			} else if (policy.equalsIgnoreCase("optimistic")) {
				app.setLockingPolicy(persistenceName, WorkspaceBase.LOCKING_OPTIMISTIC);
				return WorkspaceBase.LOCKING_OPTIMISTIC;
			} else if (policy.equalsIgnoreCase("optimistic-pessimistic")) {
				app.setLockingPolicy(persistenceName, WorkspaceBase.LOCKING_OPTIMISTIC_PESSIMISTIC);
				return WorkspaceBase.LOCKING_OPTIMISTIC_PESSIMISTIC;
			} else if (policy.equalsIgnoreCase("none")) {
				app.setLockingPolicy(persistenceName, WorkspaceBase.LOCKING_NONE);
				return WorkspaceBase.LOCKING_NONE;
			} else {
				app.setLockingPolicy(persistenceName, WorkspaceBase.LOCKING_PESSIMISTIC);
				return WorkspaceBase.LOCKING_PESSIMISTIC;
			}

		} catch (TaException oe) {
			// Any TaException from the lookup or the store degrades to pessimistic instead of
			// failing the caller's lock or unlock.
			if (logger.isEnabledFor(Level.ERROR)) {
				logger
						.error("Error - defaulting to pessimistic locking policy");
				logger.error(oe);
			}
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<getLockingPolicy()," + "return:" + 1);
			}
			return WorkspaceBase.LOCKING_PESSIMISTIC;
		}
	}

	/*
	 * Used to lock a Common Domain Object within a unit of work.
	 */
	void lock(TaBusinessEntity obo) throws PersistenceException, BOException {

		// checkObject yields the implementation whose class id picks the policy; any exception it
		// throws propagates before anything is queued.
		BusinessEntity boImpl = PersistenceUtils.checkObject(obo);

		int lockingPolicy = getLockingPolicy(boImpl.getClassId());

		// Pessimistic and optimistic-pessimistic both queue the lock; entities that are not yet
		// persistent are skipped without error.
		if (lockingPolicy == WorkspaceBase.LOCKING_OPTIMISTIC || lockingPolicy == WorkspaceBase.LOCKING_NONE) {
			return; // no locks required
		} else if (obo.isPersistent()) {
			// Removing a pending unlock for the same entity keeps it from being both inserted and
			// deleted in one execute; an emptied class list stays in the map and yields no delete.
			Integer classID = boImpl.getClassId();
			// Remove the lock from a potentially existing entry in the unlocks
			if ((unlocks != null) && unlocks.keySet().contains(classID)) {
				((List) unlocks.get(classID)).remove(boImpl);
			}
			// Lazy creation is why execute and toString test the field for null.
			if (locks == null) {
				locks = new ArrayList();
			}
			// add the lock - only once
			if (!locks.contains(boImpl)) {
				// The contains check keeps one insert per entity, since a second insert for the
				// same object would hit the duplicate-key path.
				locks.add(boImpl);
			}
		}
	}

	/*
	 * Locks a list of TaBusinessEntity objects within a unit of work.
	 */
	void lock(Collection<TaBusinessEntity> locksList)
			throws PersistenceException, BOException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>lock(" + "List locksList=" + locksList + ")");
		}
		// A null collection is a no-op; the policy is resolved per element, and an exception part
		// way leaves the earlier elements queued.
		if (locksList != null) {
			for (TaBusinessEntity businessEntity : locksList) {
				if (logger.isEnabledFor(Level.DEBUG)) {
					logger.debug("Locking BO(" + businessEntity.getOid()
							+ ")...");
				}
				lock(businessEntity);
			}
		}
	}

	/*
	 * Used to unlock a Common Domain Object within a unit of work.
	 */
	void unlock(TaBusinessEntity obo) throws PersistenceException, BOException {

		// Mirrors lock: same policy check, but here a persistent entity moves from the pending
		// inserts into the pending deletes.
		BusinessEntity boImpl = PersistenceUtils.checkObject(obo);

		int lockingPolicy = getLockingPolicy(boImpl.getClassId());

		if (lockingPolicy == WorkspaceBase.LOCKING_OPTIMISTIC || lockingPolicy == WorkspaceBase.LOCKING_NONE) {
			return; // no unlock required
		} else if (boImpl.isPersistent()) {
			// Cancels a pending insert; the delete is still queued, and if no lock row exists it
			// simply matches nothing and is logged as a warning.
			if (locks != null && locks.contains(boImpl)) {
				locks.remove(boImpl);
			}
			if (unlocks == null) {
				unlocks = new HashMap();
			}
			// add the unlock to the hash based on its oid classId
			// so we can use the smallest number of bulk queries possible
			Integer classId = boImpl.getClassId();
			// First entity of a class creates its list; later ones are appended only if absent.
			List list = (List) unlocks.get(classId);
			if (list == null) {
				list = new ArrayList();
				list.add(boImpl);
				unlocks.put(classId, list);
			} else if (!list.contains(boImpl)) {
				list.add(boImpl);
			}
		}

	}

	/*
	 * Unlocks a list of TaBusinessEntity objects within a unit of work.
	 */
	void unlock(Collection<TaBusinessEntity> unlocksList)
			throws PersistenceException, BOException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>unlock(" + "List unlocksList=" + unlocksList + ")");
		}
		if (unlocksList != null) {

			// A null collection is a no-op; each element goes through the single-entity unlock.
			for (TaBusinessEntity businessEntity : unlocksList) {
				unlock(businessEntity);
			}
		}
	}

	/*
	 * Used to execute the lock insert statement on the database.
	 */
	private void executeLocks(Connection conn, Oid currentUser)
			throws PersistenceException, AlreadyLockedException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>unlock(" + "Connection conn=" + conn
					+ ",Oid currentUser=" + currentUser + ")");
		}

		// The timestamp comes from the database system date for this persistence, with nanos
		// cleared so the stored value drops any sub-second part.
		Timestamp ts = new Timestamp(PersistenceUtils.getSystemDate(
				this.persistenceName).getTimeInMillis());
		ts.setNanos(0);

		Statement stmt = null;
		int dbType = PersistenceUtils.getDatabaseType(this.persistenceName);
		List lockStatements = new ArrayList();
		// Get the array of longs that represent the IndexId(s) for the locks
		// to be added
		long[] lockIndices = OidGenerator.generateLockIndices(conn,
				this.locks.size(), this.persistenceName);
		// One index was generated per queued lock; locks.get(i) takes lockIndices[i], so the list
		// must not change between generation and this loop.
		SQLStatement ins = null;
		for (int i = 0; i < this.locks.size(); i++) {
			TaBusinessEntity obo = (TaBusinessEntity) this.locks.get(i);
			// One INSERT per entity, recording the locked object's class and index, the update
			// time and the current user as the lock owner.
			ins = new SQLStatement(SQLStatement.INSERT, dbType);
			DBTable lockTable = new DBTable(LOCK_TABLE);
			ins.addFrom(lockTable);
			ins.addColumnValue("C", LOCK_CLASSID);
			ins.addColumnValue("I", lockIndices[i]);
			ins.addColumnValue("FLAGS", "PE");
			ins.addColumnValue(C_LOCKED_OBJECT, obo.getClassId());
			ins.addColumnValue(I_LOCKED_OBJECT, obo.getOid().getIndexId());
			ins.addColumnValue("LASTUPDATEDATE", ts, DateTime.MILLISECOND);
			ins.addColumnValue("C_OSUSER_UPDATEDBY", currentUser.getClassId());
			ins.addColumnValue("I_OSUSER_UPDATEDBY", currentUser.getIndexId());

			if (logger.isEnabledFor(Level.DEBUG)) {
				logger.debug("Lock insert statement for BO("
						+ obo.getOid()
						+ "):"
						+ LogUtils
								.getSqlLog(ins
										.toString()));
			}
			lockStatements.add(ins);
		}
		try {
			// All inserts go through one call, so a failure reports a single vendor code for the
			// whole set rather than naming the entity already locked.
			PersistenceUtils.executeUpdateSQLStatements(conn, lockStatements);
		} catch (PersistenceException e) {
			String extraInfo = "Exception thrown while executing lock statements. Rethrowing exception...";
			Object[] info = new Object[] { this.locks, this.persistenceName,
					extraInfo };

			// Example: MySQL reporting 1062 with a MySQL database type throws
			// AlreadyLockedException; the same code under an Oracle type breaks out and reaches
			// the PERS_LOCK exception below.
			int errCode = e.getVendorErrorCode();

			// A duplicate key error for the matching database type means the
			// object is already locked
			switch (errCode) {
			case ORACLE_PK_VIOLATION:
			case ORACLE_BATCH_ERROR:
				if (dbType == ServerManager.DATABASE_ORACLE) {
					throw new AlreadyLockedException(
							new LocalizedMessage("PERS_ALREADY_LOCKED", info));
				}
				break;
			case MYSQL_PK_VIOLATION:
				if (dbType == ServerManager.DATABASE_MYSQL) {
					throw new AlreadyLockedException(
							new LocalizedMessage("PERS_ALREADY_LOCKED", info));
				}
				break;
			case MS_SQL_DUPLICATE_KEY_ERROR1:
			case MS_SQL_DUPLICATE_KEY_ERROR2:
				if (dbType == ServerManager.DATABASE_MS_SQL) {
					throw new AlreadyLockedException(
							new LocalizedMessage("PERS_ALREADY_LOCKED", info));
				}
				break;
			case DB2_DUPLICATE_KEY_ERROR:
				if (dbType == ServerManager.DATABASE_DB2) {
					throw new AlreadyLockedException(
							new LocalizedMessage("PERS_ALREADY_LOCKED", info));
				}
				break;
			}
			// Every other failure, including duplicate codes from a mismatched vendor, is rethrown
			// with the queued locks attached.
			throw new PersistenceException(e, new LocalizedMessage("PERS_LOCK",
					this.locks));
		}
	}

	/**
	 * Used to execute the locks/unlocks on the database.
	 * 
	 * @param conn
	 * @throws PersistenceException
	 * @throws AlreadyLockedException
	 *             Thrown when any lock within this transaction has already
	 *             been locked by either this or another transaction i.e. a
	 *             duplicate primary key violation occurs when attempting to
	 *             commit the physical Lock insert statement
	 */
	void execute(Connection conn) throws PersistenceException,
			AlreadyLockedException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>execute(" + "Connection conn=" + conn + ")");
		}

		// The user is needed both as owner on inserted rows and to limit deletes to this user's
		// rows, so failing to read it aborts before any SQL runs.
		Oid currentUser = null;
		try {
			currentUser = TaContext.getCurrentUser().getOid();
		} catch (TaContextException oce) {
			String extraInfo = "Exception thrown while trying to get the Oid of the current user. Rethrowing exception...";
			Object[] info = new Object[] { conn, extraInfo };
			throw new PersistenceException(oce, new LocalizedMessage(
					"FAILED_TO_GET_CURRENT_USER", info));
		}

		// Inserts run before deletes; if an insert throws, including AlreadyLockedException, no
		// queued unlock is executed.
		if ((this.locks != null) && (this.locks.size() > 0)) {
			executeLocks(conn, currentUser);
		}

		if ((this.unlocks != null) && (this.unlocks.size() > 0)) {
			executeUnlocks(conn, currentUser);
		}
	}

	/*
	 * Used to execute the unlock delete statements on the database.
	 */
	private void executeUnlocks(Connection conn, Oid currentUser)
			throws PersistenceException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>execute(" + "Connection conn=" + conn
					+ ",Oid currentUser=" + currentUser + ")");
		}
		// Set the list of keys to that of the hash
		Iterator iter = this.unlocks.keySet().iterator();
		// Keys are iterated in map order, so the order of deletes across classes is not fixed.
		int dbType = PersistenceUtils.getDatabaseType(this.persistenceName);
		// set the hashtable values (ArrayLists) for each key in the unlocks
		// hashtable
		while (iter.hasNext()) {
			Integer classId = (Integer) iter.next();
			List oboList = (List) this.unlocks.get(classId);

			if (logger.isEnabledFor(Level.DEBUG)) {
				logger.debug("ClassId:" + classId
						+ "\nAssociated list of BOs to unlock:" + oboList);
			}
			// statementsNeeded is ceil(size / 254.0); for example 600 entities give ceil(2.36) = 3
			// delete statements, and an emptied list gives 0, so no SQL.
			int oboListSize = oboList.size();
			// Don't generate SQL for more than the maximum number of expressions
			// in an SQL 'IN' statement.
			int statementsNeeded = (int) Math
					.ceil(oboListSize / 254.0);

			for (int j = 0; j < statementsNeeded; j++) {
				TaBusinessEntity obo = null;
				StringBuffer sbIn = new StringBuffer();

				// Bulk unlock associated TLOCK objects BOs with delete
				// statements
				// with the largest 'IN' sets of expressions allowed
				int currentMax = (j * SQLStatement.IN_LIST_MAX_SIZE) + SQLStatement.IN_LIST_MAX_SIZE;

				for (int i = j * SQLStatement.IN_LIST_MAX_SIZE; (i < currentMax)
						&& (i < oboListSize); i++) {
					obo = (TaBusinessEntity) oboList.get(i);
					sbIn.append(obo.getOid().getIndexId());

					if (logger.isEnabledFor(Level.DEBUG)) {
						logger.debug("BO(" + obo.getOid()
								+ ") added to 'IN' part of TLock delete statement.");
					}

					// A comma follows each index except the last of the chunk or of the list,
					// which gets ")" to close the IN opened in the where clause; indices 5, 7 and
					// 9 give "5,7,9)".
					if ((i != (currentMax - 1)) && (i != (oboListSize - 1))) {
						sbIn.append(',');
					} else {
						sbIn.append(")");
					}
				}
				if (oboListSize > 0) {

					SQLStatement del = new SQLStatement(SQLStatement.DELETE, dbType);
					DBTable lockTable = new DBTable(LOCK_TABLE);
					del.addFrom(lockTable);
					// The delete matches only rows with the current user's index in
					// I_OSUSER_UPDATEDBY, the class of this group and the chunk's indices, so
					// another user's lock on the same entity is not removed.
					del.addWhere(new Criterion(lockTable,
							"I_OSUSER_UPDATEDBY", currentUser.getIndexId()));
					del.addWhere(new Criterion(lockTable,
							C_LOCKED_OBJECT, classId));
					del.addWhere(I_LOCKED_OBJECT + " IN ("
							+ sbIn.toString());
					// No matching rows is only logged; a lock that was never written does not fail
					// the unit of work.
					int updateCount = PersistenceUtils
							.executeUpdateSQLStatement(conn, del);
					if (updateCount <= 0 && logger.isEnabledFor(Level.WARN)) {
						logger
								.warn("WARNING: No rows updated when attempted to delete locks for BOEs with classid, "
										+ classId);
					}
				}
			}
		}
	}// executeUnlocks

	/*
	 * Used to get the oid of the current lock owner on the supplied TA
	 * Business Entity object
	 */
	static Oid getLockOwner(String persistenceName, TaBusinessEntity obo)
			throws PersistenceException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>getLockOwner(" + "String persistenceName="
					+ persistenceName + ",TaBusinessEntity obo=" + obo.getOid()
					+ ")");
		}
		Connection conn = null;
		Oid ownerOid = null;
		int dbType = PersistenceUtils.getDatabaseType(persistenceName);
		// Runs on its own connection, which the finally block rolls back and releases on every
		// path.
		conn = Factory.getConnectionSupplier().getConnection(
				persistenceName);

		SQLStatement sel = new SQLStatement(SQLStatement.SELECT, dbType);
		DBTable lockTable = new DBTable(LOCK_TABLE);
		sel.addFrom(lockTable);
		sel.addColumn(lockTable, "C");
		sel.addColumn(lockTable, "I");
		sel.addColumn(lockTable, "C_OSUSER_UPDATEDBY");
		sel.addColumn(lockTable, "I_OSUSER_UPDATEDBY");
		sel.addWhere(new Criterion(lockTable,
				C_LOCKED_OBJECT, obo.getClassId()));
		sel.addWhere(new Criterion(lockTable,
				I_LOCKED_OBJECT, obo.getOid().getIndexId()));

		ISqlFragmentContainer sqlFragmentContainer = sel.getSql();

		try(
		PreparedStatement stmt = sqlFragmentContainer.getPreparedStatement(conn);
		ResultSet reader = stmt.executeQuery()){

			// Only the first matching row is read; when no lock row exists the method returns
			// null.
			if (reader != null && reader.next()) {
				int classId = reader.getInt("C_OSUSER_UPDATEDBY");
				long index = reader.getLong("I_OSUSER_UPDATEDBY");
				try {
					// The owner Oid is built from the updater columns, that is the user who
					// inserted the lock.
					ownerOid = new Oid(true, true, classId, index);
				} catch (InvalidOidException ioe) {
					String extraInfo = "Exception thrown while creating new Oid from classID("
							+ classId
							+ ") and index("
							+ index
							+ "). Rethrowing exception...";
					throw new PersistenceException(ioe, new LocalizedMessage(
							"PERS_READ_LOCK", extraInfo));
				}
			}
		} catch (SQLException ex) {
			String extraInfo = "Exception thrown while executing sql query("
					+ LogUtils.getSqlLog(sqlFragmentContainer)
					+ "). Rethrowing exception...";
			throw new PersistenceException(ex, new LocalizedMessage(
					"PERS_EXECUTESQL_FAILED", extraInfo));
		} finally {
			Factory.getConnectionSupplier()
					.rollbackAndReleaseConnection(conn);
		}
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<getLockOwner()," + "return:" + ownerOid);
		}
		return ownerOid;
	}

	/*
	 * Used to clear all the locks on the system associated to the supplied user
	 * by deleting the user's rows from the lock table
	 */
	static boolean clearLocks(String persistenceName, Oid user)
			throws PersistenceException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>clearLocks(" + "String persistenceName="
					+ persistenceName + ",Oid user=" + user + ")");
		}
		Connection conn = null;
		int dbType = PersistenceUtils.getDatabaseType(persistenceName);

		// Runs on its own connection and commits the delete itself, independent of any unit of
		// work.
		conn = Factory.getConnectionSupplier().getConnection(
				persistenceName);

		SQLStatement del = new SQLStatement(SQLStatement.DELETE, dbType);
		DBTable lockTable = new DBTable(LOCK_TABLE);
		del.addFrom(lockTable);
		del.addWhere(new Criterion(lockTable,
				"C_OSUSER_UPDATEDBY", user.getClassId()));
		del.addWhere(new Criterion(lockTable,
				"I_OSUSER_UPDATEDBY", user.getIndexId()));

		ISqlFragmentContainer sqlFragmentContainer = del.getSql();

		try(
			PreparedStatement stmt = sqlFragmentContainer.getPreparedStatement(conn);) {
			int updateCount = stmt.executeUpdate();
			// The commit happens before logging, so the rows are gone even if zero were matched.
			conn.commit();
			if (updateCount >= 0) {
				if (logger.isEnabledFor(Level.INFO)) {
					logger.info("Locks were cleared successfully.");
				} else if (logger.isEnabledFor(Level.WARN)) {
					logger
							.warn("WARNING: SQL statement update count for clearing locks was 0.");
				}
			}
		} catch (SQLException ex) {
			// A failed rollback is only logged so that the original SQL error is the one rethrown.
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException sqle) {
				if (logger.isEnabledFor(Level.ERROR)) {
					logger
							.error(
									"Exception thrown while trying to rollback connection! Ignoring exception...",
									sqle);
				}
			}
			String extraInfo = "Exception thrown while executing sql query("
					+ LogUtils.getSqlLog(sqlFragmentContainer)
					+ "). Rethrowing exception...";
			throw new PersistenceException(ex, new LocalizedMessage(
					"PERS_EXECUTESQL_FAILED", extraInfo));
		} finally {
			// Only a release is needed here because every path has already committed or rolled
			// back.
			Factory.getConnectionSupplier().releaseConnection(conn);
		}
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<clearLocks()," + "return:" + true);
		}
		// true is returned on every path that does not throw; failures surface as
		// PersistenceException.
		return true;
	}

	/*
	 * Used to get the number of locks currently set on the system by the
	 * supplied user
	 */
	static int getNumberOfLocks(String persistenceName, Oid user)
			throws PersistenceException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>getNumberOfLocks(" + "String persistenceName="
					+ persistenceName + ",Oid user=" + user + ")");
		}
		// Stays 0 if the count query returns no row.
		int result = 0;
		String sql = null;
		Connection conn = null;
		try {
			int dbType = PersistenceUtils.getDatabaseType(persistenceName);
			conn = Factory.getConnectionSupplier().getConnection(
					persistenceName);

			SQLStatement sel = new SQLStatement(SQLStatement.SELECT, dbType);
			DBTable lockTable = new DBTable(LOCK_TABLE);
			// Counts the lock rows whose updater columns match the given user's class and index.
			sel.addColumn(lockTable, "I", SQLStatement.COUNT);
			sel.addWhere(new Criterion(lockTable,
					"C_OSUSER_UPDATEDBY", user.getClassId()));
			sel.addWhere(new Criterion(lockTable,
					"I_OSUSER_UPDATEDBY", user.getIndexId()));

			ISqlFragmentContainer sqlFragmentContainer = sel.getSql();
			// The SQL text is captured before execution so the catch block can include it in the
			// error.
			sql = sqlFragmentContainer.getSql();
			try(
			PreparedStatement stmt = sqlFragmentContainer
					.getPreparedStatement(conn);
			ResultSet reader = stmt.executeQuery();) {
				if (reader.next())
					result = reader.getInt(1);
			}
		} catch (SQLException ex) {
			String extraInfo = "Exception thrown while executing sql query("
					+ LogUtils.getSqlLog(sql)
					+ "). Rethrowing exception...";
			throw new PersistenceException(ex, new LocalizedMessage(
					"PERS_EXECUTESQL_FAILED", extraInfo));
		} finally {
			// Like getLockOwner, the read-only connection is rolled back and released on every
			// path.
			Factory.getConnectionSupplier()
					.rollbackAndReleaseConnection(conn);
		}
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<getNumberOfLocks()," + "return:" + result);
		}

		return result;
	}

	@Override
	public String toString() {
		// Prints the oids of pending locks, then those of pending unlocks across all class groups;
		// "none" appears only while a field has never been created, while an empty list prints
		// nothing.
		StringBuffer sb = new StringBuffer("LocksCollecton: - "
				+ "PersistenceName: " + persistenceName + ": " + "Locks: ");
		if (locks == null) {
			sb.append("none");
		} else {
			for (int i = 0; i < locks.size(); i++) {
				sb.append(" " + ((TaBusinessEntity) locks.get(i)).getOid());
			}
		}
		sb.append(": UnLocks: ");
		if (unlocks == null) {
			sb.append("none");
		} else {
			Iterator iter = unlocks.values().iterator();
			while (iter.hasNext()) {
				List boList = (List) iter.next();
				for (int i = 0; i < boList.size(); i++) {
					TaBusinessEntity be = (TaBusinessEntity) boList.get(i);
					sb.append(" " + be.getOid());
				}
			}
		}
		return sb.toString();
	}
}
