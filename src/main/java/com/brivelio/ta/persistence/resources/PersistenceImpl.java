/*
 * Wraps database work for one named persistence resource: entity and relation reads, history
 * reads, queries, raw SQL, lock checks, enum and sequence lookups, commits and rollbacks. Most
 * operations are delegated to a WorkspaceServerImpl, a PersistenceMapperImpl, LocksCollection or
 * EnumSupport. Connections come from Factory.getConnectionSupplier() and are committed and
 * released by the method that obtained them. Nearly every operation is wrapped by doPreDBWork
 * before the database call and doPostDBWork after it. Between them these keep a per-thread stack
 * of method keys in the current TaContext, raise performance alerts when configured limits are
 * exceeded, and record per-service statistics for the calling thread.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BONotificationController;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.RelImpl;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.OneToOne;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.history.TaBOHistoryEntries;
import com.brivelio.ta.kernel.EnumCache;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.UnionAllQuery;
import com.brivelio.ta.persistence.WorkspaceBase;
import com.brivelio.ta.persistence.resources.sql.ConnectionPool;
import com.brivelio.ta.persistence.resources.sql.ConnectionPoolServer;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.resources.Resource;
import com.brivelio.ta.stats.RequestStats;
import com.brivelio.ta.stats.Statistics;
import com.brivelio.ta.stats.StatsSnapshot;
import com.brivelio.ta.transaction.TransactionManager;
import com.brivelio.ta.transaction.TransactionManagerInternal;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.OidHolder;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A Resource whose name, from getName(), selects its configuration, connection pool and
 * connections. It keeps no instance fields of its own, so all per-call state is held in locals or
 * in the current thread's TaContext.
 */
public class PersistenceImpl extends Resource implements IPersistence {

	/**
	 * General trace logger; most methods log entry and exit at INFO, and the logger is checked
	 * before the message strings are built.
	 */
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(PersistenceImpl.class.getName()));

	/**
	 * Receives the one-line form of a performance alert from doPostDBWork, with ", " separators
	 * turned into single spaces.
	 */
	private static final Logger LOGGER_MONITOR = Logger
			.getLogger(LogUtils.loggerNameMonitor(PersistenceImpl.class
					.getName()));

	/**
	 * Receives the full performance alert from doPostDBWork, including the logged SQL statements
	 * and, when configured, the execution stack.
	 */
	private static final Logger LOGGER_ALWAYS_LOG = Logger
	.getLogger(LogUtils.loggerNameAlwaysOn(PersistenceImpl.class
			.getName()));
	
	/**
	 * Marker text placed at the start of every performance alert message built in doPostDBWork, so
	 * alert lines share one common token.
	 */
	public static final String ACTIVE_PERF_SQL_ALERT = "Active Performance Sql Alert";
	
	
	/**
	 * Closes this resource's connection pool, if one exists. It returns true when nothing had to
	 * be closed and false only when a TaException stops the lookup or the close.
	 */
	public boolean close() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>close()");
		}

		try {

			IConfigurationManager config = Ta.getInstance().getApplication()
					.getConfiguration();
			String applicationName = Ta.getInstance().getApplication().getName();
			Properties props = IPersistenceConfig.getResourceProperties(config,
					applicationName, getName()).getProperties();
			// The URL property does two jobs: it names the pool server to look up, and it is one
			// of the three parts of the pool name.
			String poolServerName = props.getProperty("URL");
			String user = props.getProperty("USER");
			// The pool name is built from the resource name, the configured user and the URL, so
			// the pool opened for this resource is found again from the same configuration.
			String poolName = ConnectionPool.formatPoolName(getName(), user,
					poolServerName);
			ConnectionPoolServer poolServer = ServerManager
					.getServer(poolServerName);
			// A missing server or pool is not an error here; the method simply falls through and
			// returns true.
			if (poolServer != null) {
				ConnectionPool connPool = poolServer.getPool(poolName);
				if (connPool != null) {
					connPool.close();
				}
			}

		} catch (TaException e) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("Could not close " + getName()
						+ " persistence resource", e);
			}
			return false;
		}
		return true;
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#read(com.brivelio.ta.bo.TaBusinessEntity)
	 */
	public boolean read(TaBusinessEntity o) throws WorkspaceException,
			PersistenceException, BOException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>read(BusinessEntity o= " + o + ")");
		}

		// Reads the entity's persistent state through a fresh WorkspaceServerImpl for this
		// resource. Every normal return is true; failures leave as exceptions. The statistics
		// record one object for the read.
		long startTime = 0;
		String persistenceMethod = "Read";
		String methodKey = "read(Oid=" + o.getOid() + ")";
		BusinessEntity bo = PersistenceUtils.checkObject(o);
		WorkspaceServerImpl wsImpl = new WorkspaceServerImpl(getName());
		try {
			doPreDBWork(methodKey);
			// startTime is taken after doPreDBWork, so the time reported to doPostDBWork covers
			// only the workspace read. The finally block makes sure the stack entry pushed by
			// doPreDBWork is handled even when the read throws.
			startTime = System.currentTimeMillis();
			wsImpl.read(bo);
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, persistenceMethod, 1, dbExecTime);
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<read(), return:true");
		}
		return true;
	}
	
	/**
	 * @see com.brivelio.ta.persistence.IPersistence#read(com.brivelio.ta.bo.TaBusinessEntity, boolean)
	 */
	public void read(TaBusinessEntity o, boolean noSuchPersistentObjectErrorLog)
		throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>read(BusinessEntity o= " + o + ", boolean noSuchPersistentObjectErrorLog= " + noSuchPersistentObjectErrorLog + ")");
		}
	
		long startTime = 0;
		String persistenceMethod = "Read";
		String methodKey = "read(Oid=" + o.getOid() + ")";
		// Same flow as the single-argument read, except that the flag is passed on to
		// WorkspaceServerImpl.read, which decides whether a missing persistent object is logged as
		// an error. Nothing is returned.
		BusinessEntity bo = PersistenceUtils.checkObject(o);
		WorkspaceServerImpl wsImpl = new WorkspaceServerImpl(getName());
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			wsImpl.read(bo, noSuchPersistentObjectErrorLog);
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, persistenceMethod, 1, dbExecTime);
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<read(), return:true");
		}
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#read(com.brivelio.ta.bo.TaBusinessEntity,
	 *      java.lang.String, boolean)
	 */
	public boolean read(TaBusinessEntity o, String relName,
								boolean faultRel) throws WorkspaceException,
			PersistenceException, BOException {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("read(BusinessEntity o" + o.getOid()+ ", String relName="
					+ relName + ",boolean faultRel=" + faultRel + ")");
		}
		// The method key includes the Oid, the relation name and the fault flag, because
		// doPostDBWork compares it with the key doPreDBWork pushed.
		String methodKey = "read(Oid= " + o.getOid() + " relName="
				+ relName + " faultRel=" + faultRel + ")";
		String persistenceMethod = "ReadRel";
		long startTime = 0;
		WorkspaceServerImpl wsImpl = new WorkspaceServerImpl(getName());
		BusinessEntity bo = PersistenceUtils.checkObject(o);
		TaRel rel = null;
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			// The kind of relation is chosen from the annotations on the entity's declared field
			// named relName. A field without ManyToOne or OneToOne is read from the rel held in
			// the entity's field; a single-valued relation goes through the entity's map of
			// one-rels.
			if (BusinessEntityInternal.getDeclaredField((BusinessEntity)o, relName).getAnnotation(ManyToOne.class)== null &&
					BusinessEntityInternal.getDeclaredField((BusinessEntity)o, relName).getAnnotation(OneToOne.class) == null ) {
				// neither ManyToOne nor OneToOne: take the rel held by the entity's field
				rel = bo.getRelFieldValue(relName, true);
			} else {
				// single-valued rel: reuse the cached one or create a new one
				RelInformation relInfo = RelImpl.getRelInformation(bo.getClassId(), relName);
				try {
					// The one-rels map is keyed by relation name, so a rel that is already cached
					// is reused and its read state stays with it.
					Map<String, RelImpl> oneRelsMap = BusinessEntityInternal.getOneRelsMap((BusinessEntity) o);
					rel = oneRelsMap.get(relName);
					if(rel == null) {
						// A new RelImpl is built from the class's RelInformation only when the map
						// has no entry for relName. This method does not add the new rel to the
						// map.
						rel = new RelImpl<>(bo, relInfo);
					}
				} catch (Throwable t) {
					LOGGER.error("error createin/extracting rel:", t);
				}
				
			}
			wsImpl.read(rel, faultRel);
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			// The object count reported to the statistics comes from sizeNoRead on the rel that
			// was read, or 0 when no rel was obtained, for example when building or extracting it
			// threw.
			int sizeRead = rel != null ? rel.sizeNoRead() : 0;
			doPostDBWork(methodKey, persistenceMethod, sizeRead, dbExecTime);
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<read(), return:true");
		}
		return true;
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#readHistory(com.brivelio.ta.history.TaBOHistoryEntries)
	 */
	public boolean readHistory(TaBOHistoryEntries o) throws WorkspaceException, PersistenceException, BOException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>readHistory(TaBOHistoryEntries o=" + o + ")");
		}
		long startTime = 0;
		String persistenceMethod = "ReadHistory";
		String methodKey = "readHistory(Oid=" + o.getOid() + ")";

		// History entries are read through a workspace built only from the resource name. The
		// statistics record one object whatever the number of entries.
		WorkspaceServerImpl wsImpl = new WorkspaceServerImpl(
				getName());

		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			wsImpl.readHistory(o);
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, persistenceMethod, 1, dbExecTime);
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<read(), return:true");
		}
		return true;
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#isBoeInRel(com.brivelio.ta.bo.TaBusinessEntity,
	 *      java.lang.String, com.brivelio.ta.bo.TaBusinessEntity, com.brivelio.ta.util.OidHolder)
	 */
	public boolean isBoeInRel(TaBusinessEntity owner, String relName,
			TaBusinessEntity boe, OidHolder oidBoeAlreadyInRel)
			throws TaException, PersistenceException {
		// isInRel starts as true, but the value returned is the mapper's answer; any exception
		// leaves the method before the return.
		boolean isInRel = true;
		int ownerClassid = owner.getClassId();
		BusinessEntity ownerImpl = PersistenceUtils.checkObject(owner);
		TaRel relToCheck = null;
		ClassInformationManager cim = Ta.getClassInformationManagerImpl();
		ClassInformation ciOwner = cim.getClassInformation(ownerImpl
				.getClassId());
		// If the owner's class lists relName among its fields, the rel held in that field is
		// checked. Otherwise a detached rel is built from class metadata by createTaRel.
		if (ciOwner.getFields(ownerImpl).containsKey(relName))
			relToCheck = ownerImpl
					.getRelFieldValue(relName, true);
		else
			relToCheck = createTaRel(ownerImpl, relName);
		Connection connection = null;
		long startTime = 0;
		String methodKey = "isBoeInRel(o=" + owner.getOid() + "relName="
				+ relName + ", boe=" + boe.getOid() + ")";

		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			// The connection is chosen by the owner's class id rather than the resource name, so
			// entities routed to another data source are checked there.
			connection = Factory.getConnectionSupplier().getConnection(
					ownerClassid);
			PersistenceMapper mapper = new PersistenceMapperImpl();
			isInRel = mapper.isBoeInRel(connection, relToCheck, boe,
					oidBoeAlreadyInRel);
		} catch (SQLException sqle) {
			throw new PersistenceException(sqle, "PERS_ERROR");
		} finally {
				// The connection is committed and closed even after a read-only check, so it goes
				// back with no open transaction. Failures here are only logged, which keeps the
				// mapper's result or exception as the outcome.
				if (connection != null) {
					try {
						connection.commit();
						connection.close();
					} catch (Exception e) {
						LOGGER.error("Exception closing/returning a connection", e);
					}
				}
				long dbExecTime = System.currentTimeMillis() - startTime;
				doPostDBWork(methodKey, 1, dbExecTime);
		}
		return isInRel;
	}

	/**
	 * Builds a RelImpl for relName from the owner class's RelInformation. The second argument to
	 * getRelInformation is passed as true. It is used when the owner has no field holding that
	 * relation.
	 */
	private TaRel createTaRel(BusinessEntity ownerEntity, String relName) {
		ClassInformationManager cim = Ta.getClassInformationManagerImpl();
		ClassInformation ci = cim.getClassInformation(ownerEntity.getClassId());

		RelInformation relInfo = ci.getRelInformation(relName, true);
		return new RelImpl(ownerEntity, relInfo);
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#query(int classId,
	 *      com.brivelio.ta.persistence.Query, java.util.List)
	 */
	public int query(int classID, Query qry, List boeList)
			throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("query(int classId" + classID + ", Query qry="
					+ LogUtils.getSqlLog(qry) + ",List boeList=" + boeList
					+ ")");
		}
		Connection conn = null;
		int numberObjsReturned = 0;
		long startTime = 0;
		// The method key names only the class id, not the query, so alerts for different queries
		// on the same class share one key.
		String methodKey = "query(classId=" + classID + ")";
		String persistenceMethod = "Query";
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			conn = Factory.getConnectionSupplier().getConnection(classID);
			
			PersistenceMapper mapper = new PersistenceMapperImpl();			
			int resultCount = mapper.query(conn, classID, qry);
			// For a count-only query the mapper returns just the count, and the caller's list is
			// left as it was.
			if (qry.getQueryType() != BaseQuery.QUERY_COUNT) {
				boeList.addAll(mapper.getQueryResults());
			}
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("query(), return:" + resultCount);
			}
			// The statistics figure is the list size after the results are added, so it includes
			// any entries the caller's list already held. For example, a list holding 2 entries
			// plus 5 results records 7, while the method returns mapper.query's own count.
			numberObjsReturned = boeList.size();
			return resultCount;
		} catch (PersistenceException ex) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("Exception occurred while executing query:"
					+ LogUtils.getSqlLog(qry)
					+ ". Rethrowing exception...", ex);
			}
		throw ex;
		} catch (BOException ex) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("Exception occurred while executing query:"
					+ LogUtils.getSqlLog(qry)
					+ ". Rethrowing exception...", ex);
			}
			throw ex;

		} catch (TaException oe) {
			// PersistenceException and BOException are rethrown unchanged after logging. Any other
			// TaException is wrapped as PERS_QUERY_ERROR with the query's SQL in the message.
			String extraInfo = "Exception occurred while executing query:"
				+ LogUtils.getSqlLog(qry)
				+ ". Rethrowing exception...";
			throw new PersistenceException(oe, new LocalizedMessage(
					"PERS_QUERY_ERROR", extraInfo));
		}
		finally {
			// The connection is committed only if it is still open. A commit failure becomes
			// PERS_COMMIT_FAILED, and under Java's finally semantics it takes the place of any
			// exception already leaving the try block.
			try {
				if (conn != null && !conn.isClosed()) {
					conn.commit();
				}
			} catch (SQLException sqlException) {
				String extraInfo = "Exception during query";
				throw new PersistenceException(sqlException, new LocalizedMessage(
						"PERS_COMMIT_FAILED", extraInfo));
			} finally {
				// The nested finally returns the connection to the supplier even when the commit
				// fails.
				if (conn != null) {
					Factory.getConnectionSupplier().releaseConnection(conn);
				}
			}	
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, persistenceMethod, numberObjsReturned,
					dbExecTime);
		}
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#unionAllQuery(int classId,
	 *      com.brivelio.ta.persistence.UnionAllQuery, java.util.List)
	 */
	public int unionAllQuery(int classID, UnionAllQuery qry, List boeList)
			throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">> unionAllQuery(int classId" + classID
					+ ", UnionAllQuery qry="
					+ LogUtils.getSqlLog(qry.getSql(getDatabaseType()))
					+ ",List boeList=" + boeList + ")");
		}

		Connection conn = null;
		int numberObjsReturned = 0;
		long startTime = 0;
		// Works like query, but uses the mapper's unionQuery and writes the SQL for the database
		// type of this resource into the log messages. getDatabaseType is only called when one of
		// those log messages is actually built.
		String methodKey = "unionquery(classId=" + classID + ")";
		String persistenceMethod = "UnionAllQuery";
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			conn = Factory.getConnectionSupplier().getConnection(classID);
			PersistenceMapper mapper = new PersistenceMapperImpl();
			int resultCount = mapper.unionQuery(conn, classID, qry);

			// getCountOnly plays the role that QUERY_COUNT plays in query: when it is set, only
			// the count is returned and no entities are added.
			if (!qry.getCountOnly()) {
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("adding results to list");
				}
				boeList.addAll(mapper.getQueryResults());
			}

			numberObjsReturned = boeList.size();
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("query(), return:" + numberObjsReturned);
			}
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("<< unionAllQuery(), return List=" + boeList + ")");
			}
			return resultCount;
		} catch (PersistenceException ex) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("Exception occurred while executing union query:"
						+ LogUtils.getSqlLog(qry.getSql(getDatabaseType()))
						+ ". Rethrowing exception...", ex);
			}
			throw ex;
		} catch (BOException ex) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("Exception occurred while executing union query:"
						+ LogUtils.getSqlLog(qry.getSql(getDatabaseType()))
						+ ". Rethrowing exception...", ex);
			}
			throw ex;
		} catch (TaException oe) {
			String extraInfo = "Exception occurred while executing union query:"
					+ LogUtils.getSqlLog(qry.getSql(getDatabaseType()))
					+ ". Rethrowing exception...";
			throw new PersistenceException(oe, new LocalizedMessage(
					"PERS_QUERY_ERROR", extraInfo));
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.commit();
				}
			} catch (SQLException sqlException) {
				String extraInfo = "Exception during union query";
				throw new PersistenceException(sqlException, new LocalizedMessage(
						"PERS_COMMIT_FAILED", extraInfo));
			} finally {
				if (conn != null)
					Factory.getConnectionSupplier().releaseConnection(conn);
			}
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, persistenceMethod, numberObjsReturned,
					dbExecTime);

		}
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#executeAndCommitUpdate(java.lang
	 *      .String)
	 */
	public int executeAndCommitUpdate(String sql)
			throws PersistenceException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>executeAndCommitUpdate(String sql="
					+ LogUtils.getSqlLog(sql) + ")");
		}

		Connection conn = null;
		Statement stmt = null;
		int ret = 0;
		long startTime = 0;
		String methodKey = "executeAndCommitUpdate()";
		String persistenceMethod = "CustomQuery";
		String transactionIdentifier = null;
		int dbType = -1;
		
		try {
			doPreDBWork("executeAndCommitUpdate()");
			startTime = System.currentTimeMillis();
			// The connection is taken by resource name, not by class id, because the SQL is
			// arbitrary and is not tied to an entity class.
			conn = Factory.getConnectionSupplier().getConnection(this.getName());
			dbType = PersistenceUtils.getDatabaseType(conn);
			User user = TaContext.getCurrentUser();
			DateTime currentDateTime = Ta.getSystemDate();
			// A transaction identifier is made from the system date. A row for it is inserted
			// together with the current user and the date, ahead of the update, on the same
			// connection.
			transactionIdentifier = TransactionForHistoryUtils.getTransactionIdentifier(currentDateTime);
			int transactionInsert = TransactionForHistoryUtils.insertTransactionDetails(dbType, transactionIdentifier, user, currentDateTime, conn);
			// A row count of zero or less from the transaction insert only produces a warning; the
			// update still runs.
			if(transactionInsert <= 0) {
				if(LOGGER.isEnabledFor(Level.WARN)) {
					LOGGER.warn("WARNING: problem occured inserting transaction for executeAndCommitUpdate, sql:\n" + LogUtils.getSqlLog(sql));
				}
			}
			stmt = conn.createStatement();
			ret = stmt.executeUpdate(sql);
			// The temporary rows for this identifier are cleared before the commit, so the commit
			// covers the update and the cleanup together.
			TransactionForHistoryUtils.clearTemporaryTable(conn, dbType, transactionIdentifier);
			conn.commit();
		} catch (SQLException pe) {
			// On failure the temporary rows are cleared first and the connection is rolled back
			// afterwards. If the failure came before the identifier was assigned,
			// clearTemporaryTable receives a null identifier and a dbType of -1. If the cleanup
			// itself fails, that failure is thrown at once and the rollback below is not reached.
			if(conn != null) {
				try {
					TransactionForHistoryUtils.clearTemporaryTable(conn, dbType, transactionIdentifier);
				} catch(SQLException e) {
					String extraInfo = "Exception occurred while deleting from the temporary table";
					LOGGER.error(extraInfo);
					throw new PersistenceException(e, new LocalizedMessage(
							"PERS_EXECUTEANDCOMMITUPDATE_FAILED", extraInfo));
				}
			}
			
			// A failed rollback is only logged, so the caller sees the original SQLException
			// wrapped as PERS_EXECUTEANDCOMMITUPDATE_FAILED.
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException se) {
				if (LOGGER.isEnabledFor(Level.ERROR)) {
					LOGGER.error(
							"Exception thrown while trying to rollback connection! Ignoring exception...",
							se);
				}
			}
			String extraInfo = "Exception occurred while executing sql: "
					+ TextUtils.LS + "    " + LogUtils.getSqlLog(sql);
			LOGGER.error(extraInfo);
			throw new PersistenceException(pe, new LocalizedMessage(
					"PERS_EXECUTEANDCOMMITUPDATE_FAILED", extraInfo));
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException se) {
				if (LOGGER.isEnabledFor(Level.ERROR)) {
					LOGGER.error(
							"Exception thrown while trying to close statement! Ignoring exception...",
							se);
				}
			}

			long dbExecTime = System.currentTimeMillis() - startTime;
			// The statistics record 0 objects, since an update returns only a row count. The
			// connection is released after the statistics are recorded.
			doPostDBWork("executeAndCommitUpdate()", persistenceMethod, 0, dbExecTime);
			Factory.getConnectionSupplier().releaseConnection(conn);
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<executeAndCommitUpdate(),return:" + ret);
		}
		return ret;
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#executeQuery(java.lang.String, int)
	 */
	public SqlResultSet executeQuery(String sql, int maxRows) throws PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER
					.info(">>executeQuery(String sql=" + LogUtils.getSqlLog(sql)
							+ ", int maxRows=" + maxRows + ")");
		}

		Connection conn = null;
		Statement stmt = null;
		ResultSet reader = null;
		SqlResultSet res = null;

		long startTime = 0;
		long numberOfObjectsReturned = 0;
		String methodKey = "executeQuery(maxRows=" + maxRows + ")";
		String persistenceMethod = "CustomQuery";
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			conn = Factory.getConnectionSupplier().getConnection(this.getName());
			stmt = conn.createStatement();
			// A negative maxRows leaves the driver's row limit unchanged; the one-argument
			// overload passes -1 for this. Under JDBC, setMaxRows(0) also means no limit.
			if (maxRows >= 0)
				stmt.setMaxRows(maxRows);
			// execute returns true only when the first result is a ResultSet. For an update or DDL
			// statement the method returns an empty SqlResultSetImpl instead of null.
			if (stmt.execute(sql)) {
				reader = stmt.getResultSet();
			}
			if (reader != null) {
				res = new SqlResultSetImpl(reader);
			} else {
				res = new SqlResultSetImpl();
			}
			// accurately inform the user of the actual number of the rows
			// returned
			numberOfObjectsReturned = res.size();
			// Even a plain SELECT is committed, so the pooled connection is released with no open
			// transaction.
			conn.commit();
		} catch (SQLException pe) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException se) {
				if (LOGGER.isEnabledFor(Level.ERROR)) {
					LOGGER
							.error(
									"Exception thrown while trying to rollback connection! Ignoring exception...",
									se);
				}
			}

			String extraInfo = "Exception occurred while executing sql:"
					+ LogUtils.getSqlLog(sql) + ". Rethrowing exception...";
			throw new PersistenceException(pe, new LocalizedMessage(
					"PERS_EXECUTEQUERY_FAILED", extraInfo));
		} finally {
			try {
				// The reader is closed before the statement, and both close failures are only
				// logged. If reader.close throws, stmt.close in the same try block is skipped.
				if (reader != null) {
					reader.close();
				}

				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException se) {
				if (LOGGER.isEnabledFor(Level.ERROR)) {
					LOGGER
							.error(
									"Exception thrown while trying to close statement/result set! Ignoring exception...",
									se);
				}
			}

			Factory.getConnectionSupplier().releaseConnection(conn);
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, persistenceMethod, numberOfObjectsReturned, dbExecTime);
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<executeQuery(), return:" + res);
		}
		return res;
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#executeQuery(com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer, int)
	 */
	public SqlResultSet executeQuery(ISqlFragmentContainer sqlContainer, int maxRows) throws PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER
					.info(">>executeQuery(String sql=" + LogUtils.getSqlLog(sqlContainer)
							+ ", int maxRows=" + maxRows + ")");
		}

		Connection conn = null;
		// res starts as an empty result, so the method returns a non-null value when execute
		// yields no ResultSet or the ResultSet is null.
		SqlResultSet res = new SqlResultSetImpl();

		long startTime = 0;
		long numberOfObjectsReturned = 0;
		String methodKey = "executeQuery(maxRows=" + maxRows + ")";
		String persistenceMethod = "CustomQuery";
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			conn = Factory.getConnectionSupplier().getConnection(this.getName());
			// The container builds and binds the PreparedStatement on this connection, and
			// try-with-resources closes it before the commit.
			try (PreparedStatement stmt = sqlContainer.getPreparedStatement(conn)){
				if (maxRows >= 0)
					stmt.setMaxRows(maxRows);
				if (stmt.execute()) {
					// The ResultSet is closed on leaving this block, right after SqlResultSetImpl
					// has been built from it.
					try (ResultSet reader = stmt.getResultSet()) { 
						if (reader != null) {
							res = new SqlResultSetImpl(reader);
						}
					}
				}
				numberOfObjectsReturned = res.size();
			}
			conn.commit();
		} catch (SQLException pe) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException se) {
				if (LOGGER.isEnabledFor(Level.ERROR)) {
					LOGGER
							.error(
									"Exception thrown while trying to rollback connection! Ignoring exception...",
									se);
				}
			}

			String extraInfo = "Exception occurred while executing sql:"
					+ LogUtils.getSqlLog(sqlContainer) + ". Rethrowing exception...";
			throw new PersistenceException(pe, new LocalizedMessage(
					"PERS_EXECUTEQUERY_FAILED", extraInfo));
		} finally {
			Factory.getConnectionSupplier().releaseConnection(conn);			
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, persistenceMethod, numberOfObjectsReturned, dbExecTime);
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<executeQuery(), return:" + res);
		}
		return res;
	}
	
	/**
	 * Runs the SQL with no row limit by passing -1 to executeQuery(String, int).
	 */
	public SqlResultSet executeQuery(String sql) throws PersistenceException {
		return this.executeQuery(sql, -1);
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#hasLock(com.brivelio.ta.bo.TaBusinessEntity)
	 */
	public boolean hasLock(TaBusinessEntity o) throws PersistenceException,
			BOException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>hasLock(BusinessEntity=" + o + ")");
		}
		BusinessEntity obo = PersistenceUtils.checkObject(o);
		long startTime = 0;
		String methodKey = "hasLock(Oid=" + o.getOid() + ")";
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			int lockingPolicy = LocksCollection.getLockingPolicy(obo
					.getClassId());
			// A transient entity, or a class whose locking policy is optimistic or none, counts as
			// locked, since no database lock applies to it. Only pessimistic locking reaches the
			// lookup below.
			if (obo.isTransient()
					|| lockingPolicy == WorkspaceBase.LOCKING_OPTIMISTIC
					|| lockingPolicy == WorkspaceBase.LOCKING_NONE) {

				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER
							.info("Either BO is transient or locking policy is not pessimistic.");
					LOGGER.info("<<hasLock(), return:true");
				}
				return true;
			}

			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER
						.info("Either BO is persistent or locking policy is pessimistic.");
			}

			// Lock owner is something in db(lock exists)?
			if (LocksCollection.getLockOwner(this.getName(), obo) != null) {
				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER.info("<<hasLock(), return:true");
				}
				return true;
			}

			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("<<hasLock(), return:false");
			}
			// Under pessimistic locking the answer is true exactly when LocksCollection reports
			// some lock owner for the entity in this resource.
			return false;
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, 1, dbExecTime);
		}
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#ownLock(com.brivelio.ta.bo.TaBusinessEntity)
	 */
	public boolean ownLock(TaBusinessEntity o) throws PersistenceException,
			BOException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>ownLock(BusinessEntity=" + o + ")");
		}
		BusinessEntity obo = PersistenceUtils.checkObject(o);
		String methodKey = "ownLock(Oid=" + o.getOid() + ")";
		long startTime = 0;
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			int lockingPolicy = LocksCollection.getLockingPolicy(obo
					.getClassId());
			if (obo.isTransient()
					|| lockingPolicy == WorkspaceBase.LOCKING_OPTIMISTIC
					|| lockingPolicy == WorkspaceBase.LOCKING_NONE) {

				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER
							.info("Either BO is transient or locking policy is not pessimistic.");
					LOGGER.info("<<ownLock(), return:true");
				}
				return true;
			}

			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER
						.info("Either BO is persistent or locking policy is pessimistic.");
			}

			try {
				Oid lockOwner = LocksCollection.getLockOwner(this.getName(),
						obo);
				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER.info("Lock owner is:" + lockOwner);
				}
				// The current user owns the lock only when its Oid equals the stored owner. When
				// no lock exists, the owner is null and the equals check returns false.
				if (TaContext.getCurrentUser().getOid().equals(lockOwner)) {
					if (LOGGER.isEnabledFor(Level.INFO)) {
						LOGGER.info("<<ownLock(), return:true");
					}
					return true;
				}
				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER.info("<<ownLock(), return:false");
				}
				return false;
			} catch (TaContextException ex) {
				String extraInfo = "Exception thrown while getting lock owner for BO("
						+ obo.getOid() + "). Rethrowing exception...";
				throw new PersistenceException(ex, new LocalizedMessage(
						"WS_OWN_LOCK_ERROR", extraInfo));
			}
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, 1, dbExecTime);
		}
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#getLockOwner(com.brivelio.ta.bo.TaBusinessEntity)
	 */
	public Oid getLockOwner(TaBusinessEntity o) throws PersistenceException,
			BOException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getLockOwner(BusinessEntity=" + o + ")");
		}
		BusinessEntity obo = PersistenceUtils.checkObject(o);
		long startTime = 0;
		String methodKey = "getLockOwner(Oid=" + o.getOid() + ")";
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			int lockingPolicy = LocksCollection.getLockingPolicy(obo
					.getClassId());
			Oid oid = null;
			// When no database lock applies, the current user is reported as the owner. A failure
			// to get the user from the context is wrapped as WS_LOCK_OWNER_ERROR.
			if (obo.isTransient()
					|| lockingPolicy == WorkspaceBase.LOCKING_OPTIMISTIC
					|| lockingPolicy == WorkspaceBase.LOCKING_NONE) {
				try {
					oid = TaContext.getCurrentUser().getOid();
					if (LOGGER.isEnabledFor(Level.INFO)) {
						LOGGER
								.info("Either BO is transient or locking policy is not pessimistic.");
						LOGGER.info("<<getLockOwner(), return:" + oid);
					}
					return oid;
				} catch (TaContextException oce) {
					String extraInfo = "Exception thrown while getting oid of current user. Rethrowing exception...";
					throw new PersistenceException(oce, new LocalizedMessage(
							"WS_LOCK_OWNER_ERROR", extraInfo));
				}
			}

			// Under pessimistic locking the stored owner is returned as it is, which may be null
			// when the entity is not locked.
			oid = LocksCollection.getLockOwner(this.getName(), obo);
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("Either BO is persistent or locking policy is pessimistic.");
				LOGGER.info("<<getLockOwner(), return:" + oid);
			}
			return oid;
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, 1, dbExecTime);
		}
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#getNumberOfLocks(com.brivelio.ta.bo.Oid)
	 */
	public int getNumberOfLocks(Oid user) throws PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getNumberOfLocks(Oid user=" + user + ")");
		}
		long startTime = 0;
		String methodKey = "getNumberOfLocks(Oid=" + user + ")";
		try {
			doPreDBWork(methodKey);
			try {
				startTime = System.currentTimeMillis();
				int ret = LocksCollection.getNumberOfLocks(this.getName(),
						user);
				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER.info("<<getNumberOfLocks(), return:" + ret);
				}
				return ret;
			} catch (PersistenceException ex) {
				if (LOGGER.isEnabledFor(Level.ERROR)) {
					LOGGER
							.error(
									"Exception thrown while getting number of locks held by user("
											+ user
											+ "). Rethrowing exception...", ex);
				}
				throw ex;
			}
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			// Lock counting and lock clearing report 0 objects to the statistics, so they can
			// raise alerts only through time or statement count.
			doPostDBWork(methodKey, 0, dbExecTime);
		}
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#clearLocks(com.brivelio.ta.bo.Oid)
	 */
	public boolean clearLocks(Oid user) throws PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>clearLocks(Oid user=" + user + ")");
		}
		long startTime = 0;
		String methodKey = "clearLocks(Oid=" + user + ")";
		try {
			doPreDBWork(methodKey);
			try {
				startTime = System.currentTimeMillis();
				// The result of clearLocks is passed straight through; the exit log line reuses
				// the getNumberOfLocks label.
				boolean ret = LocksCollection
						.clearLocks(this.getName(), user);
				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER.info("<<getNumberOfLocks(), return:" + ret);
				}
				return ret;
			} catch (PersistenceException ex) {
				if (LOGGER.isEnabledFor(Level.ERROR)) {
					LOGGER.error("Exception thrown while clearing locks held by user("
							+ user
							+ "). Rethrowing exception...", ex);
				}
				throw ex;
			}
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, 0, dbExecTime);
		}
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#readEnum(int domainID)
	 */
	public TaEnum readEnum (int domainID) throws PersistenceException, TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>readEnum(int domainID=" + domainID + ")");
		}
		long startTime = 0;
		// The domain ID is scaled by 32000 to form the full ID. For example, domain 3 gives 96000.
		// The product is computed in long, so large domain IDs do not overflow.
		long fullId = (long) domainID * EnumCache.DOMAIN_LIMIT;
		TaEnum taEnum = null;
		String methodKey = "readEnum(domainID=" + domainID + ")";
		String persistenceMethod = "Read";
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			// The computed full id and the resource name are passed to EnumSupport.load, which
			// returns the enum for that domain.
			taEnum = EnumSupport.load(this.getName(), fullId);
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("<<readEnum(), return:" + taEnum);
			}
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, persistenceMethod, 1, dbExecTime);
		}

		return taEnum;
	}

	public TaEnum readEnumInstance(long fullId) throws PersistenceException,
			TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>readEnumInstance(long fullID=" + fullId + ")");
		}
		long startTime = 0;
		String methodKey = "readEnumInstance(fullId=" + fullId + ")";
		String persistenceMethod = "Read";
		TaEnum taEnum = null;
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			// Takes an already combined full id, unlike readEnum, and passes it unchanged to
			// EnumSupport.loadInstance.
			taEnum = EnumSupport.loadInstance(this.getName(), fullId);
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, persistenceMethod, 1, dbExecTime);
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<readEnumInstance(), return:" + taEnum);
		}
		return taEnum;
	}

	public DateTime commit(WorkspaceClientImpl workspaceClientImpl, Map locksExecuted, Map transientSaves,
			Map persistentSaves, Map deletes, Map transientToPersistentOids, Map reservedEntities, Map wsSQLAppender, BONotificationController boNotificationController)
			throws UpdatedByAnotherUserException, AlreadyLockedException, TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>commit(workspaceClientImpl=" + workspaceClientImpl + ", locksExecuted="
					+ locksExecuted + ", transientSaves=" + transientSaves
					+ ", transientToPersistentOids = " + transientToPersistentOids
					+ ", persistentSaves=" + persistentSaves + ", deletes="
					+ deletes + ", transientToPersistentOids="
					+ transientToPersistentOids + ")");
		}
		// The workspace carries every change set of this commit: locks, transient and persistent
		// saves, deletes, the map of transient-to-persistent Oids, reserved entities, SQL
		// appenders and the notification controller. The commit logic runs inside wsImpl.commit().
		WorkspaceServerImpl wsImpl = new WorkspaceServerImpl(workspaceClientImpl, this.getName(), locksExecuted,
				transientSaves, persistentSaves, deletes,
				transientToPersistentOids, reservedEntities, wsSQLAppender, boNotificationController);
		DateTime dt = null;
		String methodKey = "commit()";
		String persistenceMethod = "Commit";
		long numberOfObjectsReturned = 0;
		long startTime = System.currentTimeMillis();
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			dt = wsImpl.commit();
			// Only newly saved transient objects are counted for the statistics. For example, 3
			// new saves and 10 updates record 3. The count stays 0 when the commit throws.
			numberOfObjectsReturned = transientSaves.size();
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, persistenceMethod, numberOfObjectsReturned, dbExecTime);
		}
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<commit result=" + dt);
		}
		return dt;
	}

	public void rollback(Map locksExecuted)
			throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>rollback(List locksExecuted=" + locksExecuted
					 + ")");
		}
		// record processing stats (service name, time to execute, thread,
		// vmid, persistence method)
		String methodKey = "rollback()";
		long startTime = System.currentTimeMillis();
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			// The workspace is built from the resource name and the locks taken so far, and
			// wsImpl.rollback() undoes them.
			WorkspaceServerImpl wsImpl = new WorkspaceServerImpl(
					this.getName(), locksExecuted);
			wsImpl.rollback();
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, 0, dbExecTime);
		}
	}

	public void commitLocks(Map unlocks,
			Map needToReadlocks) throws AlreadyLockedException,
			TaException {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>commitLocks(List unlocks=" + unlocks
					+ ", List needToReadlocks=" + needToReadlocks + ")");
		}
		long numberOfObjectsReturned = 0;
		// record processing stats (service name, time to execute, thread,
		// vmid, persistence method)
		String methodKey = "commitLocks()";
		WorkspaceServerImpl wsImpl = new WorkspaceServerImpl(this.getName(),
				unlocks, needToReadlocks);

		long startTime = System.currentTimeMillis();
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			wsImpl.commitLocks();
			// The statistics count is the number of entries in needToReadlocks, taken after
			// commitLocks succeeds.
			numberOfObjectsReturned = needToReadlocks.size();
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, numberOfObjectsReturned, dbExecTime);
		}

	}

	public void rollbackLocks(Map locksExecuted)
			throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>rollbackLocks(List locksExecuted="
					+ locksExecuted + ")");
		}
		// record processing stats (service name, time to execute, thread,
		// vmid, persistence method)
		String methodKey = "rollbackLocks()";

		long startTime = System.currentTimeMillis();
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			// Same flow as rollback but calls rollbackLocks, which releases only the recorded
			// locks.
			WorkspaceServerImpl wsImpl = new WorkspaceServerImpl(
					this.getName(), locksExecuted);
			wsImpl.rollbackLocks();
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, 0, dbExecTime);
		}

	}

	public int getDatabaseType() throws TaException {
		String persistenceName = getName();
		// The database type comes from the connection supplier's configuration for this resource
		// name; no connection is opened.
		int dbType = Factory.getConnectionSupplier()
				.getConfiguration(persistenceName).getDatabaseType();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getDatabaseType(), return:" + dbType);
		}
		return dbType;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("PersistenceImpl: " + super.toString());		
		return sb.toString();
	}

	public void commitBatchReads(List boeList) throws BlockedException,
			DeadlockException, DatabaseLockException,
			NoSuchPersistentObjectException, PersistenceException,
			BOException, TaException {
		WorkspaceServerImpl wsImpl = new WorkspaceServerImpl(this.getName());
		long startTime = System.currentTimeMillis();
		long numberOfObjectsReturned = 0;
		String methodKey = "commitBatchReads()";
		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			wsImpl.commitBatchReads(boeList);
			// The statistics count is the size of boeList after commitBatchReads, so it includes
			// any entries the call added.
			numberOfObjectsReturned = boeList.size();
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, numberOfObjectsReturned, dbExecTime);
		}
	}

	@Override
	public List getPersistenceProperties() throws TaException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> getPersistenceProperties()");
		}
		Properties props = getProperties();
		// PASSWORD is removed so that the returned list, and the exit log line that prints it, do
		// not carry the password.
		props.remove("PASSWORD");
		Set keys = props.keySet();
		List propsList = new ArrayList();
		Iterator keysIt = keys.iterator();
		// The result is a flat list of alternating keys and values. For example, URL=u and USER=x
		// give [URL, u, USER, x], in the key set's iteration order. Each key is cast to String.
		while (keysIt.hasNext()) {
			Object key = keysIt.next();
			propsList.add(key);
			propsList.add(props.getProperty((String) key));
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<< getPersistenceProperties(), return = " + propsList);
		}
		return propsList;
	}

	public DateTime getSystemDate() throws TaException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> getSystemDate()");
		}
		DateTime systemDateTime = null;

		systemDateTime = Factory.getConnectionSupplier().getConfiguration(
				this.getName()).getDateTimeFromDatabase();
		// When the database gives no date, the local time from a new DateTime() is used, so the
		// method returns a non-null value.
		if (systemDateTime == null) {
			systemDateTime = new DateTime();
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<< getSystemDate(), return = " + systemDateTime);
		}
		return systemDateTime;
	}

	public boolean isDatabaseDB2iseries() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>isDatabaseDB2iseries()");
		}
		IConfigurationManager config = Ta.getInstance().getApplication()
				.getConfiguration();
		String applicationName = Ta.getInstance().getApplication().getName();
		// Resource properties are read from the application configuration for this resource name
		// and passed to the detection helper together with a live connection.
		Properties props = IPersistenceConfig.getResourceProperties(config,
				applicationName, this.getName()).getProperties();
		Connection conn = null;
		boolean isDB2iseries = false;
		try {
			conn = Factory.getConnectionSupplier().getConnection(this.getName());
			isDB2iseries = PersistenceUtils.isDatabaseDB2iseries(conn, props);
		} finally {
			try {
				// The connection is committed and released after the check. A commit failure is
				// thrown as a PersistenceException, and the release still runs in the nested
				// finally.
				conn.commit();
			} catch (SQLException sqlException) {
				String extraInfo = "Exception occured while checking database series";
				throw new PersistenceException(sqlException, new LocalizedMessage(
						"PERS_EXECUTEANDCOMMITUPDATE_FAILED", extraInfo));
			} finally {
				Factory.getConnectionSupplier().releaseConnection(conn);
			}
		}
		return isDB2iseries;
	}

	public boolean isDatabaseDB2iseriesUDB() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>isDatabaseDB2iseriesUDB()");
		}
		IConfigurationManager config = Ta.getInstance().getApplication()
				.getConfiguration();
		String applicationName = Ta.getInstance().getApplication().getName();
		Properties props = IPersistenceConfig.getResourceProperties(config,
				applicationName, this.getName()).getProperties();
		Connection conn = null;
		boolean isDB2iseriesUDB = false;
		try {
			// Same pattern as isDatabaseDB2iseries, delegating to
			// PersistenceUtils.isDatabaseDB2iseriesUDB.
			conn = Factory.getConnectionSupplier().getConnection(this.getName());
			isDB2iseriesUDB = PersistenceUtils.isDatabaseDB2iseriesUDB(conn,
					props);
		} finally {
			try {
				conn.commit();
			} catch (SQLException sqlException) {
				String extraInfo = "Exception occured while checking database series";
				throw new PersistenceException(sqlException, new LocalizedMessage(
						"PERS_EXECUTEANDCOMMITUPDATE_FAILED", extraInfo));
			} finally {
				Factory.getConnectionSupplier().releaseConnection(conn);
			}
		}
		return isDB2iseriesUDB;
	}

	public boolean isDatabaseDB2iseriesOld() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>isDatabaseDB2iseriesOld()");
		}
		IConfigurationManager config = Ta.getInstance().getApplication()
				.getConfiguration();
		String applicationName = Ta.getInstance().getApplication().getName();
		Properties props = IPersistenceConfig.getResourceProperties(config,
				applicationName, this.getName()).getProperties();
		Connection conn = null;
		boolean isDB2iseriesOld = false;
		try {
			// Same pattern as isDatabaseDB2iseries, delegating to
			// PersistenceUtils.isDatabaseDB2iseriesOld.
			conn = Factory.getConnectionSupplier().getConnection(this.getName());
			isDB2iseriesOld = PersistenceUtils.isDatabaseDB2iseriesOld(conn,
					props);
		} finally {
			try {
				conn.commit();
			} catch (SQLException sqlException) {
				String extraInfo = "Exception occured while checking database series";
				throw new PersistenceException(sqlException, new LocalizedMessage(
						"PERS_EXECUTEANDCOMMITUPDATE_FAILED", extraInfo));
			} finally {
				Factory.getConnectionSupplier().releaseConnection(conn);
			}
		}
		return isDB2iseriesOld;
	}

	public long getNextSequenceId(String sequenceName) throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getNextSequenceId(String sequenceName="
					+ sequenceName + ")");
		}
		long nextSequenceId = -1;
		Connection conn = null;
		ConnectionSupplier connectionSupplier = Factory
				.getConnectionSupplier();
		boolean usingNewConnection = false;
		try {
			// getCurrentTaContext(false) may return null, and a sequence can then still be read on
			// a new connection. The transaction's established connection is reused only when a
			// context, a session and an active transaction mode all exist.
			TaContext taContext = TaContext.getCurrentTaContext(false);
			if (taContext != null) {
				if ((taContext.getSession() != null) && (TransactionManagerInternal.getActiveTransactionMode(false) != null)) {
					conn = connectionSupplier.getEstabilishedConnection(TransactionManager.getTransactionId());
				}
			}
			// Without an active transaction connection, a new one is taken by resource name, and
			// usingNewConnection records that this method owns it.
			if (conn == null) {
				usingNewConnection = true;
				conn = connectionSupplier.getConnection(this.getName());
			}
			nextSequenceId = OidGenerator.getNextSequenceId(sequenceName, conn,
					this.getName());
		} finally {
			if (conn != null) {
				try {
					conn.commit();
				} catch (SQLException sqlException) {
					String extraInfo = "Exception occured while retrieving sequence ID";
					throw new PersistenceException(sqlException, new LocalizedMessage(
							"PERS_EXECUTEANDCOMMITUPDATE_FAILED", extraInfo));
				} finally {
					// The commit runs on whichever connection was used, but only a connection this
					// method obtained itself is released. The transaction's connection stays with
					// its owner.
					if (usingNewConnection) {
						Factory.getConnectionSupplier().releaseConnection(
								conn);
					}
				}
			}
		}
		return nextSequenceId;
	}

	/**
	 * @see com.brivelio.ta.persistence.IPersistence#readDomainId(String)
	 */
	public int readDomainId (String domainName) throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>readEnumInstance(" + domainName + ")");
		}
		long startTime = 0;
		String methodKey = "readDomainId(domainName=" + domainName + ")";
		String persistenceMethod = "Read";

		int domainId = 0;

		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			// The domain id comes from EnumSupport for this resource, and the statistics record
			// one object.
			domainId = EnumSupport.loadDomainId(this.getName(), domainName);
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, persistenceMethod, 1, dbExecTime);
		}

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<readDomainId(), return:" + domainId);
		}

		return domainId;
	}

	@Override
	public List<Integer> readDomainsId(String domainName) throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>readEnumInstance(" + domainName + ")");
		}
		long startTime = 0;
		String methodKey = "readDomainsId(domainName=" + domainName + ")";
		String persistenceMethod = "Read";

		List listDomainsId = null;

		try {
			doPreDBWork(methodKey);
			startTime = System.currentTimeMillis();
			// The list of domain ids comes from EnumSupport, and the statistics record one object
			// whatever the list size.
			listDomainsId = EnumSupport.loadDomainsId(this.getName(), domainName);
		} finally {
			long dbExecTime = System.currentTimeMillis() - startTime;
			doPostDBWork(methodKey, persistenceMethod, 1, dbExecTime);
		}

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<readEnumInstance(), return:" + listDomainsId);
		}

		return listDomainsId;
	}

	/**
	 * Pushes key onto the thread's persistence method stack when performance warnings are enabled.
	 * Each call must be matched by one doPostDBWork, which pops it.
	 */
	private void doPreDBWork(String key) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> doPreDBWork(key=" + key + ")");
		}

		if (TaContext.getCurrentTaContext().getPersistenceThreadContext()
				.isPersistencePerformanceWarningEnabled()) {
			Stack methods = TaContext.getCurrentTaContext()
					.getPersistenceThreadContext()
					.getPersistenceMethodStack();
			// An empty stack means this is the outermost persistence call on the thread, so the
			// collected SQL statements are cleared. The alert checked later then covers only this
			// call and any calls nested in it.
			if (methods.size() == 0) {
				try {
					TaContext.getCurrentTaContext()
							.getPersistenceThreadContext().clearSqlStatements();
				} catch (Exception e) {
					LOGGER.error("Problem getting context", e);
				}
			}
			methods.push(key);
		}
	}

	/**
	 * Convenience overload that records an empty persistence method name.
	 */
	private void doPostDBWork(String key, long objectsReturned, long execTime) {
		String persistenceMethod = "";
		doPostDBWork(key, persistenceMethod, objectsReturned, execTime);
	}
	
	/**
	 * Handles the stack entry and possible alert pushed by doPreDBWork, then adds a statistics
	 * entry for the calling thread's current service.
	 */
	private void doPostDBWork(String key, String persistenceMethod,
			long objectsReturned, long execTime) {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> doPostDBWork(key=" + key + ")");
		}
		String serviceName = "";
		String serviceMethod = "";
		String middlewareType = "";
		/** *** Process alerts stack******************* */
		if (TaContext.getCurrentTaContext().getPersistenceThreadContext()
				.isPersistencePerformanceWarningEnabled()) {
			Stack methods = TaContext.getCurrentTaContext()
					.getPersistenceThreadContext().getPersistenceMethodStack();

			// A null, empty or mismatched stack is only reported at DEBUG with a captured call
			// stack; processing carries on. A mismatch is when the top entry differs from key.
			if (methods == null) {
				Throwable callStack = new Throwable().fillInStackTrace();
				LOGGER.debug(TextUtils.LS + "method stck null," + key + ", call stack:", callStack);
			} else if (methods.isEmpty()) {
				Throwable callStack = new Throwable().fillInStackTrace();
				LOGGER.debug(TextUtils.LS + "method stck empty," + key + ", call stack:", callStack);
			} else if (methods.peek() == null) {
				Throwable callStack = new Throwable().fillInStackTrace();
				LOGGER.debug(TextUtils.LS + "method stck probs - methods stack null," + key + ", " + methods.peek() + ", call stack:", callStack);
			} else if (key != null && !key.equals(methods.peek().toString())) {					
				Throwable callStack = new Throwable().fillInStackTrace();
				String warning = TextUtils.LS
						+ "method stck probs - unmatched key," + key
						+ ", element: " + methods.peek().toString();
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(warning + ", call stack:", callStack);
				}
			}

			// The top entry is popped whether or not it matched key, so the stack shrinks by one
			// for each doPostDBWork.
			if (methods != null && !methods.isEmpty()) {

				// Alerts are checked only when one entry remains, which means the outermost call
				// is finishing. The SQL statements collected across all nested calls are judged at
				// that point.
				if (methods.size() == 1) {
					long timeLimit = IPersistenceConfig.getSqlStatementExecTimeLimit();
					long objectsReturnedLimit = IPersistenceConfig.getObjectsInResultLimit();
					int maxStatementsToLog = IPersistenceConfig.getMaxStmtsToLog();
					int numStatementsLimit = IPersistenceConfig.getNumStmtsLimit();
					List<String> statements = TaContext
							.getCurrentTaContext()
							.getPersistenceThreadContext()
							.getSqlStatements();
					int sizeStatements = TaContext.getCurrentTaContext().getPersistenceThreadContext().getSizeSqlStatements();
					// An alert is raised when any single limit is exceeded. For example, with a
					// 1000 ms limit, 1500 ms triggers it even if the object and statement counts
					// are within their limits.
					if (execTime > timeLimit
							|| objectsReturned > objectsReturnedLimit
							|| sizeStatements > numStatementsLimit) {
						StringBuffer errorBuffer = new StringBuffer();
						errorBuffer.append(", ").append(ACTIVE_PERF_SQL_ALERT).append(", ");
						errorBuffer.append(this.getName()).append(", ");
						errorBuffer.append(key);
						errorBuffer.append(", ").append("millis=").append(execTime);
						errorBuffer.append(", ").append("noObjs=")
								.append(objectsReturned);
						errorBuffer.append(", ").append("sizeStatements=")
						.append(sizeStatements);
						LOGGER_MONITOR.info(errorBuffer.toString().replace(", ", " "));										

						// The shared statement list is iterated while holding its lock.
						synchronized (statements) {
							Iterator<String> statementsIt = statements.iterator();
							int counter = 0;
							while (statementsIt.hasNext()) {
								String statement = statementsIt.next();							
								errorBuffer.append(TextUtils.LS).append(
										LogUtils.getSqlLog(statement)); 
								// At most maxStatementsToLog statements are appended. With a limit
								// of 3 and 10 statements, 3 are appended. Because the counter is
								// checked after each append, a limit of 0 or less still appends
								// one statement when any exist.
								if (++counter >= maxStatementsToLog) {
									if (LOGGER.isInfoEnabled()) {
										LOGGER.info("There is more than "
												+ maxStatementsToLog
												+ " on this transaction. No more statements will be logged.");
									}
									break;
								}
							}
						}
						// When stack traces are configured, the current Java stack is printed into
						// a buffer and appended after the statements.
						if (IPersistenceConfig.getGenerateStackTrace()) {
							errorBuffer.append(TextUtils.LS + "Execution stack: ");
							Exception e = new Exception();
							OutputStream buf = new ByteArrayOutputStream();
							PrintStream p = new PrintStream(buf);
							e.printStackTrace(p);
							String stackString = buf.toString();
							// Skips past the "java.lang.Exception" header, whose length is 19
							// characters, so only the text after it is appended.
							int offset = stackString.indexOf("java.lang.Exception");
							stackString = stackString.substring(offset + 19);
							errorBuffer.append(stackString);
						}
						LOGGER_ALWAYS_LOG.info(errorBuffer.toString());	        	

						// Each alert adds one to the alert count kept by StatsSnapshot under a
						// Statistics key built from the application's VMID.
						long VMID = Ta.getInstance().getApplication()
								.getVmid();
						Statistics alertKey = new Statistics(
								VMID, 1);

						if (execTime > timeLimit
								|| objectsReturned > objectsReturnedLimit || sizeStatements > numStatementsLimit) {
							StatsSnapshot.addAlerts(alertKey, 1);
						}
					}
				}
				methods.pop();
			}
		}

		/** Add service stats to thread *************** */
		TaContext tacontext = TaContext.getCurrentTaContext();
		RequestStats serviceStats = tacontext.getServiceStats();
		// Looks for a Statistics entry belonging to the current thread and takes its service name
		// and method. When several entries match, the last one wins.
		Iterator it = serviceStats.getStatsList().iterator();
		boolean statsExists = false;
		while (it.hasNext()) {
			Statistics stats = (Statistics) it.next();
			Thread currentThread = Thread.currentThread();
			if (stats.getThread() != null
					&& stats.getThread().equals(currentThread)) {
				serviceName = stats.getServiceName();
				serviceMethod = stats.getServiceMethod();
				// fall back to the persistence method when no service method is set
				if (serviceMethod == null || serviceMethod.isEmpty()) {
					serviceMethod = persistenceMethod;
				}
				statsExists = true;
			}
		}
		// When a matching entry exists, a new Statistics entry is filled in with the thread, VMID,
		// service and persistence method, and a middleware type of SOAP or Http.
		if (statsExists == true) {
			Statistics stats = new Statistics();

			long VMID = stats.getVMID();
			if (LogUtils.runningInSoap()) {
				middlewareType = "SOAP";
			} else {
				middlewareType = "Http";
			}
			Thread currentThread = Thread.currentThread();
			if (currentThread != null) {
				stats.setThread(currentThread);
			}
			stats.setVMID(VMID);
			stats.setServiceName(serviceName);
			stats.setServiceMethod(serviceMethod);
			stats.setPersistenceMethod(persistenceMethod);
			stats.setMiddlewareType(middlewareType);

			// The new entry is added only when the matched service has a non-empty name.
			if (!serviceName.equalsIgnoreCase(""))
				serviceStats.add(stats);
		}
	}

	@Override
	public void setPersistenceService(int classId, String persistenceService)
			throws TaException {
		// Passes the class id and service name to PersistenceUtils.setPersistenceService; this
		// instance keeps no state from the call.
		PersistenceUtils.setPersistenceService(classId, persistenceService);
	}

}
