package com.brivelio.ta.persistence.resources.sql;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jboss.minerva.jdbc.ConnectionInPool;

/**
 * implements connection methods. Also increments statistics. Statistics are
 * incremented if log4j level is DEBUG or INFO
 * 
 */
public class Connection implements java.sql.Connection, Serializable {
	/**
	 * Two loggers with separate roles. LOGGER traces individual method calls. CONN covers the
	 * connection lifecycle, and its INFO level also decides whether statistics and creation stack
	 * traces are gathered at all.
	 */
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Connection.class.getName()));
	private static final Logger CONN = Logger.getLogger(LogUtils.loggerNameConn(Connection.class.getName()));

	/** isolation levels */
	public static final int TRANSACTION_NONE = 0;
	/**
	 * These values are bit flags and match the java.sql.Connection isolation constants
	 * numerically: 1 is read uncommitted, 2 read committed, 4 repeatable read and 8 serializable.
	 * Values read back from the driver compare equal to them.
	 */
	public static final int TRANSACTION_LEVEL1 = 1;
	public static final int TRANSACTION_LEVEL2 = 2;
	public static final int TRANSACTION_LEVEL3 = 4;
	public static final int TRANSACTION_LEVEL4 = 8;

	/** Connection retrieved from pool */
	private java.sql.Connection conn;
	/** statement handed out */
	private Statement o2kStmt;
	/** name of pool */
	private String poolName;
	/** time the connection was made */
	private long lifeTime = System.currentTimeMillis();
	/** object for holding stats */
	private ConnectionStats stats;
	/** Throwable object to record creation stack trace */
	private Throwable creationStackTrace;
	/** Throwable object to record close stack trace */
	private Throwable closeStackTrace;

	/** This is used to capture the persistence name which is useful for logging. */
	private String persistenceName_forLog;

	/**
	 * create a xxConnection using the java.sql.Connection passed in
	 * 
	 * @param connection
	 *            connection object
	 * @throws SQLException
	 */
	public Connection(java.sql.Connection connection) throws SQLException {
		if (CONN.isInfoEnabled()) {
			CONN.info(">>Connection(java.sql.Connection connection=" + connection + ")");
		}

		// A null connection is rejected up front. Every other method dereferences conn without
		// checking, so accepting null here would only move the failure to a later call.
		if (connection == null) {
			String extrainfo = "Exception thrown when the connection is null while trying to create the connection object";
			// toString() only uses the object identity here, because conn is not assigned yet.
			Object[] info = { toString(), extrainfo };
			throw new SQLException(TaException.getLocalizedExceptionMessage("PERS_GET_CONNECTION_FAILED", info));
		}

		conn = connection;
		// Statistics exist only if CONN had INFO enabled when this object was built. Every later
		// use of stats is guarded by the same level check, so the level must not be raised after
		// construction without stats existing.
		if (CONN.isEnabledFor(Level.INFO)) {
			stats = new ConnectionStats(System.currentTimeMillis(), null);
		}

		// The creation stack is captured so finalize() can show where a connection that was never
		// closed came from. It costs a stack walk, so it is taken only at INFO.
		if (CONN.isEnabledFor(Level.INFO)) {
			creationStackTrace = new Throwable().fillInStackTrace();
		}

	}

	/**
	 * create an xxConnection using the java.sql.Connection and the connection
	 * settings passed in
	 * 
	 * @param connection
	 *            default connection from the pool
	 * @param isolationLevel
	 *            new isolation level
	 * @param autoCommit
	 *            auto commit setting for connection
	 * @param connPool
	 *            The pool to which the connection belongs to.
	 * @throws SQLException
	 */
	Connection(java.sql.Connection connection, int isolationLevel, boolean autoCommit, ConnectionPool connPool)
			throws SQLException {
		if (CONN.isInfoEnabled()) {
			CONN.info(">>Connection(java.sql.Connection connection=" + connection + ", int isolationLevel="
					+ isolationLevel + ", boolean autoCommit=" + autoCommit + ", ConnectionPool connPool=" + connPool
					+ ")");
		}
		if (connection == null) {
			String extrainfo = "Exception thrown when the connection is null while trying to create the connection object";
			Object[] info = { toString(), extrainfo };
			throw new SQLException(TaException.getLocalizedExceptionMessage("PERS_GET_CONNECTION_FAILED", info));

		}
		// conn must be assigned before the calls below, since each of them delegates to it.
		conn = connection;
		// Auto-commit is set before the isolation check. The commit() below skips the commit when
		// auto-commit is on, so the new setting decides whether a commit actually happens.
		setAutoCommit(autoCommit);

		// The isolation level is changed only when it differs from the requested one. Any open
		// work is committed first, because many drivers refuse or misbehave when isolation changes
		// in the middle of a transaction. If the levels already match, nothing is committed.
		if (getTransactionIsolation() != isolationLevel) {
			commit();
			setTransactionIsolation(isolationLevel);
		}
		// connPool must be non-null; it is dereferenced here with no check. The short pool name is
		// reused in log lines and handed to every wrapped Statement.
		this.poolName = connPool.getShortPoolName();
		if (CONN.isEnabledFor(Level.INFO)) {
			stats = new ConnectionStats(System.currentTimeMillis(), poolName);
			// The stats object is registered with the pool, so the pool can report on this
			// connection while it is still open.
			connPool.addConnectionStats(stats);
		}

		if (CONN.isEnabledFor(Level.INFO)) {
			// This is the same INFO gate as in the public constructor. Without it, finalize() logs
			// a null creation trace.
			creationStackTrace = new Throwable().fillInStackTrace();
		}

	}

	/**
	 * release this instance to the pool
	 * 
	 * Also force closes the last statement handed out if it has not been
	 * closed.
	 * 
	 * @throws SQLException
	 */
	public synchronized void close() throws SQLException {
		// The whole method is synchronized, so a close cannot interleave with statement creation
		// on another thread that uses the same wrapper.
		if (CONN.isInfoEnabled()) {
			CONN.info(">>close(),value =" + toString());
		}
		try {
			// Closing twice is harmless. When conn is already closed, only the statistics step
			// below runs.
			if (!conn.isClosed()) {
				if (CONN.isEnabledFor(Level.INFO)) {
					// lifeTime starts as the creation timestamp and is overwritten with the
					// elapsed duration. For example, created at 1000 ms and closed at 1750 ms
					// gives 750. After this line the field no longer holds a timestamp.
					lifeTime = System.currentTimeMillis() - lifeTime;
					CONN.info("Connection, " + this + " (" + poolName + "), was open for " + (lifeTime) + " ms");
				}

				// Only the statement most recently returned by createStatement() is tracked, and
				// it is closed before the connection. Earlier Statements, and any Prepared or
				// Callable statements, are not closed here.
				if ((o2kStmt != null) && (!o2kStmt.isClosed())) {
					if (CONN.isEnabledFor(Level.WARN)) {
						CONN.warn(
								new StringBuilder()
										.append("Closing Connection, but Statement has not been closed.  ")
										.append("FORCE closing Statement [").append(o2kStmt).append("] on Connection, ")
										.append(this).append(" (").append(poolName).append(").")
										.append(" This invalid condition occurs when Connections and Statements are not ")
										.append("used properly, Statements should be closed by user before Connection is closed")
										.toString());
						// The close-time stack is recorded only when a statement had to be
						// force-closed with WARN enabled. finalize() prints it later, and it stays
						// null otherwise.
						closeStackTrace = new Throwable().fillInStackTrace();
					}
					// The statement is closed before conn.close(), so its own close still has a
					// live connection to work against.
					o2kStmt.close();
				}
				conn.close();
			}
			// Statistics are finalised even when the underlying connection was already closed.
			// stats exists only under the INFO gate used at construction.
			if (CONN.isEnabledFor(Level.INFO)) {
				stats.close(System.currentTimeMillis());
				CONN.info(stats.toString());
			}
		} catch (NullPointerException npe) {
			if (CONN.isEnabledFor(Level.ERROR)) {
				CONN.error("Exception while closing connection to the DB", npe);
				CONN.error("Connection Object :" + toString());
			}
		}
		if (CONN.isInfoEnabled()) {
			CONN.info("<<close()");
		}
	}

	/**
	 * get the autocommit
	 * 
	 * @return
	 * @see java.sql.Connection#getAutoCommit()
	 * @throws SQLException
	 */
	public synchronized boolean getAutoCommit() throws SQLException {
		boolean hasCommitOn = conn.getAutoCommit();
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getAutoCommit() return=" + hasCommitOn);
		}
		return hasCommitOn;
	}

	/**
	 * commit the connection
	 * 
	 * @see java.sql.Connection#commit()
	 * @throws SQLException
	 */
	public synchronized void commit() throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>commit()");
		}
		// When auto-commit is on, the driver has already committed each statement, so the explicit
		// commit is skipped.
		if (!conn.getAutoCommit()) {

			conn.commit();
		}
		update();
	}

	/**
	 * rollback the connection
	 * 
	 * @see java.sql.Connection#rollback()
	 * @throws SQLException
	 */
	public synchronized void rollback() throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>rollback()");
		}
		// Rollback does nothing on a closed connection or in auto-commit mode. The last-used time
		// is refreshed only when a rollback really ran.
		if (!conn.isClosed()) {
			if (!conn.getAutoCommit()) {
				conn.rollback();
				update();
			}
		}
	}

	/**
	 * rollback the connection to a savepoint
	 * 
	 * @param savepnt
	 *            savepoint to rollback to
	 * @see java.sql.Connection#rollback()
	 * @throws SQLException
	 */
	public synchronized void rollback(Savepoint savepnt) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>rollback(savepoint =" + savepnt + ")");
		}
		// This follows the same rules as rollback(): it does nothing when the connection is closed
		// or auto-commit is on.
		if (!conn.isClosed()) {
			if (!conn.getAutoCommit()) {
				conn.rollback(savepnt);
				update();
			}
		}
	}

	/**
	 * release savepoint
	 * 
	 * @param savepnt
	 *            savepoint to release
	 * @see java.sql.Connection#releaseSavepoint
	 * @throws SQLException
	 */
	public synchronized void releaseSavepoint(Savepoint savepnt) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>releaseSavepoint(savepoint =" + savepnt + ")");
		}
		conn.releaseSavepoint(savepnt);
		update();
	}

	/**
	 * If a Connection has not been closed properly by the user, then log the
	 * occurrence and attempt to close the Connection here.
	 * 
	 * @throws SQLException
	 */
	public synchronized void finalize() throws SQLException {
		// This runs on garbage collection of a wrapper that was never closed. It closes the
		// tracked statement and the pooled connection, so the pool gets the connection back. Both
		// traces are logged at CONN INFO so the leak can be traced.
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>finalize()");
		}
		try {
			if (!conn.isClosed()) {
				if (CONN.isEnabledFor(Level.INFO)) {
					CONN.info("Warning: Connection, " + this + " (" + poolName
							+ "), was not closed properly! Closing in finalize() method. Creation stack:",
							creationStackTrace);
					CONN.info("Close Connection stack trace:", closeStackTrace);
				}
				// The order matches close(): the statement is closed first, then the connection.
				if ((o2kStmt != null) && (!o2kStmt.isClosed())) {
					o2kStmt.close();
				}
				conn.close();
			}
		} catch (NullPointerException npe) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("Exception  while closing the connection", npe);
				LOGGER.error("Object :" + toString());
			}
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<finalize()");
		}
	}

	/**
	 * clear warnings for connection
	 * 
	 * @see java.sql.Connection#clearWarnings()
	 * @throws SQLException
	 */
	public synchronized void clearWarnings() throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>clearWarnings()");
		}
		conn.clearWarnings();
		update();
	}

	/**
	 * create a statement from the connection
	 * 
	 * @see java.sql.Connection#createStatement()
	 * @throws SQLException
	 */
	public synchronized java.sql.Statement createStatement() throws SQLException {
		// Every createStatement variant wraps the driver Statement in a Statement that shares this
		// connection's stats and pool name. It also replaces the single tracked statement that
		// close() force-closes.
		java.sql.Statement stmt = conn.createStatement();
		o2kStmt = new Statement(stats, stmt, poolName);
		// The persistence name is copied at creation time. Calling setpersistenceName later does
		// not affect statements already handed out.
		o2kStmt.setpersistenceName(persistenceName_forLog);
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<createStatement() return=" + o2kStmt);
		}
		return o2kStmt;
	}

	/**
	 * create a statement from the connection
	 * 
	 * @param resultSetType
	 *            type of result set
	 * @param resultSetConcurrency
	 *            result set concurrency
	 * @see java.sql.Connection#createStatement(int ,int )
	 * @throws SQLException
	 */
	public synchronized java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>createStatement(int resultSetType=" + resultSetType + ", int resultSetConcurrency="
					+ resultSetConcurrency + ")");
		}

		java.sql.Statement stmt = conn.createStatement(resultSetType, resultSetConcurrency);
		o2kStmt = new Statement(stats, stmt, poolName);
		o2kStmt.setpersistenceName(persistenceName_forLog);
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<createStatement() return=" + o2kStmt);
		}
		return o2kStmt;
	}

	/**
	 * Creates a Statement object that will generate ResultSet objects with the
	 * given type, concurrency, and holdability. This method is the same as the
	 * createStatement method above, but it allows the default result set type,
	 * concurrency, and holdability to be overridden.
	 * 
	 * @param resultSetType
	 * @param resultSetConcurrency
	 * @param resultSetHoldability
	 * @return
	 * @throws SQLException
	 * @see java.sql.Connection#createStatement(int, int, int)
	 */
	public synchronized java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>createStatement(int resultSetType=" + resultSetType + ", int resultSetConcurrency="
					+ resultSetConcurrency + ",int resultSetHoldability" + resultSetHoldability + ")");
		}

		java.sql.Statement stmt = conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
		o2kStmt = new Statement(stats, stmt, poolName);
		o2kStmt.setpersistenceName(persistenceName_forLog);
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<createStatement() return=" + o2kStmt);
		}
		return o2kStmt;
	}

	/**
	 * get the catalog name
	 * 
	 * @see java.sql.Connection#getCatalog()
	 * @throws SQLException
	 */
	public synchronized String getCatalog() throws SQLException {
		String cat = conn.getCatalog();
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getCatalog() ,return=" + cat);
		}
		return cat;
	}

	/**
	 * get meta data
	 * 
	 * @see java.sql.Connection#getMetaData()
	 * @return
	 * @throws SQLException
	 */
	public synchronized DatabaseMetaData getMetaData() throws SQLException {
		DatabaseMetaData dbmd = conn.getMetaData();
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getMetaData(),return=" + dbmd);
		}
		return dbmd;
	}

	/**
	 * return the underlying connection
	 * 
	 * @return the underlying connection
	 */
	public java.sql.Connection getUnderlyingConnection() {
		// This returns the raw pooled connection. Calls made on it bypass statistics, logging and
		// the last-used refresh.
		return conn;
	}

	/**
	 * get the transaction isolation
	 * 
	 * @return
	 * @see java.sql.Connection#getTransactionIsolation()
	 * @throws SQLException
	 */
	public synchronized int getTransactionIsolation() throws SQLException {
		int ti = conn.getTransactionIsolation();
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getTransactionIsolation() return=" + ti);
		}
		return ti;
	}

	/**
	 * get the Holdability of the ResultSet
	 * 
	 * @return int representing the holdability
	 * @throws SQLException
	 */
	public synchronized int getHoldability() throws SQLException {
		int ret = conn.getHoldability();
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getHoldability() return : " + ret);
		}
		return ret;
	}

	/**
	 * get the type mapping
	 * 
	 * @return
	 * @see java.sql.Connection#getTypeMap()
	 * @throws SQLException
	 */
	public synchronized Map getTypeMap() throws SQLException {
		Map map = conn.getTypeMap();
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getTypeMap() return=" + map);
		}
		return map;
	}

	/**
	 * get the warnings for the connection
	 * 
	 * @return
	 * @see java.sql.Connection#getWarnings()
	 * @throws SQLException
	 */
	public synchronized SQLWarning getWarnings() throws SQLException {
		SQLWarning sw = conn.getWarnings();
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getTypeMap() return=" + sw);
		}
		return sw;
	}

	/**
	 * is connection closed
	 * 
	 * @return
	 * @see java.sql.Connection#isClosed()
	 * @throws SQLException
	 */
	public synchronized boolean isClosed() throws SQLException {
		boolean cl = conn.isClosed();
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isClosed(),return=" + cl);
		}
		return cl;
	}

	/**
	 * is connection read only
	 * 
	 * @return
	 * @see java.sql.Connection#isReadOnly()
	 * @throws SQLException
	 */
	public synchronized boolean isReadOnly() throws SQLException {
		boolean ro = conn.isReadOnly();
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isReadOnly() return=" + ro);
		}
		return ro;
	}

	/**
	 * return native sql
	 * 
	 * @return
	 * @see java.sql.Connection#nativeSQL()
	 * @throws SQLException
	 */
	public synchronized String nativeSQL(String sql) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>nativeSQL(String sql=" + LogUtils.getSqlLog(sql) + ")");
		}
		String ns = conn.nativeSQL(sql);
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<nativeSQL(),return=" + LogUtils.getSqlLog(ns));
		}
		return ns;
	}

	/**
	 * prepare a callable statement
	 * 
	 * @param sql
	 *            The sql statement
	 * @return the callable statement
	 * @throws SQLException
	 * @see java.sql.Connection#prepareCall(java.lang.String)
	 */
	public synchronized CallableStatement prepareCall(String sql) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>prepareCall(String sql=" + LogUtils.getSqlLog(sql) + ")");
		}
		// Callable and prepared statements are returned unwrapped. Only their creation is counted,
		// and only when statistics exist.
		CallableStatement cs = conn.prepareCall(sql);

		if (CONN.isEnabledFor(Level.INFO)) {
			stats.incrementCallableStatementsCreated();
		}
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<prepareCall(),return=" + cs);
		}
		return cs;
	}

	/**
	 * prepareCall with a result set type and concurrecny
	 * 
	 * @param sql
	 *            The sql statement
	 * @param resultSetType
	 *            result set type
	 * @param resultSetConcurrency
	 *            result set concurrency
	 * @return The callable statement
	 * @throws SQLException
	 * @see java.sql.Connection#prepareCall(java.lang.String, int, int)
	 */
	public synchronized CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>prepareCall(String sql=" + LogUtils.getSqlLog(sql) + ", int resultSetType=" + resultSetType
					+ ", int resultSetConcurrency=" + resultSetConcurrency + ")");
		}
		CallableStatement cs = conn.prepareCall(sql, resultSetType, resultSetConcurrency);
		if (CONN.isEnabledFor(Level.INFO)) {
			stats.incrementCallableStatementsCreated();
		}
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<prepareCall(),return=" + cs);
		}
		return cs;
	}

	/**
	 * Creates a CallableStatement object that will generate ResultSet objects
	 * with the given type, concurrency, and holdability. This method is the
	 * same as the prepareCall method above; but it allows the default result
	 * set type, concurrency, and holdability to be overridden.
	 * 
	 * @param resultSetType
	 * @param resultSetConcurrency
	 * @param resultSetHoldability
	 * @return
	 * @throws SQLException
	 * @see java.sql.Connection#prepareCall(String, int, int, int)
	 */
	public synchronized CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>prepareCall(String sql=" + LogUtils.getSqlLog(sql) + ", int resultSetType=" + resultSetType
					+ ", int resultSetConcurrency=" + resultSetConcurrency + ", int resultSetHoldability= "
					+ resultSetHoldability + ")");
		}
		CallableStatement cs = conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		if (CONN.isEnabledFor(Level.INFO)) {
			stats.incrementCallableStatementsCreated();
		}
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<prepareCall(),return=" + cs);
		}
		return cs;
	}

	/**
	 * prepare a statement
	 * 
	 * @param sql
	 *            The sql statement
	 * @return The Prepared statement
	 * @throws SQLException
	 * @see java.sql.Connection#prepareStatement(java.lang.String)
	 */
	public synchronized PreparedStatement prepareStatement(String sql) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>prepareStatement(String sql=" + LogUtils.getSqlLog(sql) + ")");
		}
		PreparedStatement ps = conn.prepareStatement(sql);
		if (CONN.isEnabledFor(Level.INFO)) {
			stats.incrementPreparedStatementsCreated();
		}
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<prepareStatement(),return=" + ps);
		}
		return ps;
	}

	/**
	 * prepare a statement with a result set type and concurrency
	 * 
	 * @param sql
	 *            The sql statement
	 * @param resultSetType
	 *            result set type
	 * @param resultSetConcurrency
	 *            result set concurrency
	 * @return The prepared statement
	 * @throws SQLException
	 * @see java.sql.Connection#prepareStatement(java.lang.String, int, int)
	 */
	public synchronized PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>prepareStatement(String sql=" + LogUtils.getSqlLog(sql) + ", int resultSetType="
					+ resultSetType + ", int resultSetConcurrency=" + resultSetConcurrency + ")");
		}
		PreparedStatement ps = conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
		if (CONN.isEnabledFor(Level.INFO)) {
			stats.incrementPreparedStatementsCreated();
		}
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<prepareStatement(),return=" + ps);
		}
		return ps;
	}

	/**
	 * prepare a statement with autogenerated keys
	 * 
	 * @param sql
	 *            The sql statement
	 * @param autoGeneratedKeys
	 *            one of Statement.RETURN_GENERATED_KEYS or
	 *            Statement.NO_GENERATED_KEYS
	 * @return The prepared statement
	 * @throws SQLException
	 * @see java.sql.Connection#prepareStatement(java.lang.String, int)
	 */
	public synchronized PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>prepareStatement(String sql=" + LogUtils.getSqlLog(sql) + ", int autoGeneratedKeys="
					+ autoGeneratedKeys + ")");
		}
		PreparedStatement ps = conn.prepareStatement(sql, autoGeneratedKeys);
		if (CONN.isEnabledFor(Level.INFO)) {
			stats.incrementPreparedStatementsCreated();
		}
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<prepareStatement(),return=" + ps);
		}
		return ps;
	}

	/**
	 * prepare a prepared statement with a result set type,concurrency and
	 * holdability The PreparedStatement returned will fetch rows based on the
	 * related parameters
	 * 
	 * @param sql
	 * @param resultSetType
	 * @param resultSetConcurrency
	 * @param resultSetHoldability
	 * @return A PreparedStatement with the related parameters
	 * @throws SQLException
	 * @see java.sql.Connection#prepareStatement(String, int, int, int)
	 */
	public synchronized PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>prepareStatement(String sql=" + LogUtils.getSqlLog(sql) + ", int resultSetType="
					+ resultSetType + ", int resultSetConcurrency=" + resultSetConcurrency
					+ ", int resultSetHoldability=" + resultSetHoldability + ")");
		}
		PreparedStatement ps = conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		if (CONN.isEnabledFor(Level.INFO)) {
			stats.incrementPreparedStatementsCreated();
		}
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<prepareStatement(),return=" + ps);
		}
		return ps;
	}

	/**
	 * Creates a default PreparedStatement object capable of returning the
	 * auto-generated keys designated by the given array. This array contains
	 * the indexes of the columns in the target table that contain the
	 * auto-generated keys that should be returned.
	 * 
	 * @param sql
	 *            An SQL statement that may contain one or more '?' IN
	 *            parameter placeholders
	 * @param columnIndexes
	 *            An array of column indexes indicating the columns that
	 *            should be returned from the inserted row or rows.
	 * @return A new PreparedStatement object, containing the pre-compiled SQL
	 *         statement, that will have the capability of returning
	 *         auto-generated keys designated by the given array of column
	 *         indexes.
	 * @throws SQLException
	 */
	public synchronized PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> prepareSatement( sql = " + LogUtils.getSqlLog(sql) + ", columnIndexes = "
					+ columnIndexes);
		}

		PreparedStatement ps = conn.prepareStatement(sql, columnIndexes);
		if (CONN.isEnabledFor(Level.INFO)) {
			stats.incrementPreparedStatementsCreated();
		}
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<prepareStatement(),return=" + ps);
		}
		return ps;
	}

	/**
	 * Creates a default PreparedStatement object capable of returning the
	 * auto-generated keys designated by the given array. This array contains
	 * the names of the columns in the target table that contain the
	 * auto-generated keys that should be returned.
	 * 
	 * @param sql
	 *            An SQL statement with the possibility of having more
	 *            placeholders that start with '?' indicating IN parameters.
	 * @param columnNames
	 *            An array of column names indicating the columns that should
	 *            be returned from the inserted row or rows.
	 * @return A new PreparedStatement object, containing the pre-compiled SQL
	 *         statement, that will have the capability of returning
	 *         auto-generated keys designated by the given array of column
	 *         names.
	 * @throws SQLException
	 */
	public synchronized PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> prepareSatement( sql = " + LogUtils.getSqlLog(sql) + ", columnNames = "
					+ columnNames);
		}

		PreparedStatement ps = conn.prepareStatement(sql, columnNames);
		if (CONN.isEnabledFor(Level.INFO)) {
			stats.incrementPreparedStatementsCreated();
		}
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<prepareStatement(),return=" + ps);
		}
		return ps;
	}

	/**
	 * set autocommit on/off
	 * 
	 * @param autoCommit
	 *            true if auto commit on
	 * @see java.sql.Connection#setAutoCommit(autoCommit)
	 * @throws SQLException
	 */
	public synchronized void setAutoCommit(boolean autoCommit) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>setAutoCommit(boolean autoCommit=" + autoCommit + ")");
		}
		conn.setAutoCommit(autoCommit);
		update();
	}

	/**
	 * set the catalog name
	 * 
	 * @param catalog
	 *            catalog name
	 * @see java.sql.Connection#setCatalog()
	 * @throws SQLException
	 */
	public synchronized void setCatalog(String catalog) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>setCatalog(String catalog=" + catalog + ")");
		}
		conn.setCatalog(catalog);
		update();
	}

	/**
	 * set read only
	 * 
	 * @param readOnly
	 *            is read only
	 * @see java.sql.Connection#setReadOnly()
	 * @throws SQLException
	 */
	public synchronized void setReadOnly(boolean readOnly) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>setReadOnly(boolean readOnly=" + readOnly + ")");
		}
		conn.setReadOnly(readOnly);
		update();
	}

	/**
	 * set transaction isolation level
	 * 
	 * @param level
	 *            isolation level
	 * @see java.sql.Connection#setTransactionIsolation()
	 * @throws SQLException
	 */
	public synchronized void setTransactionIsolation(int level) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>setTransactionIsolation(int level=" + level + ")");
		}
		conn.setTransactionIsolation(level);
		update();
	}

	/**
	 * set type mapping for conversion to java
	 * 
	 * @param map
	 *            conversion mapping
	 * @see java.sql.Connection#setTypeMap()
	 * @throws SQLException
	 */
	public synchronized void setTypeMap(Map map) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>setTypeMap(Map map=" + map + ")");
		}
		conn.setTypeMap(map);
		update();
	}

	/**
	 * set the holdability for the ResultSet of this connection
	 * 
	 * @param holdability
	 * @see java.sql.Connection#setHoldability()
	 * @throws SQLException
	 */
	public synchronized void setHoldability(int holdability) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>setHoldability( holdability= " + holdability + ")");
		}
		conn.setHoldability(holdability);
		update();
	}

	/**
	 * set the persistence name used for logging
	 * 
	 * @param persistenceName
	 */
	public void setpersistenceName(String persistenceName) {

		// Set this before creating statements; the value is passed to each wrapped Statement as it
		// is created.
		persistenceName_forLog = persistenceName;

	}

	/**
	 * get the persistency name for the connection
	 * 
	 * @return
	 */
	public String getpersistenceName() {

		return persistenceName_forLog;

	}

	/**
	 * Creates an unnamed savepoint in the current transaction and returns the
	 * new Savepoint object that represents it. If setSavepoint is invoked
	 * outside of an active transaction, a transaction will be started at this
	 * newly created savepoint.
	 * 
	 * @return The new Savepoint object.
	 * @throws SQLException
	 * */
	public synchronized Savepoint setSavepoint() throws SQLException {
		Savepoint savept = conn.setSavepoint();
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<< setSavepoint() Return : " + savept);
		}
		return savept;
	}

	/**
	 * Creates a savepoint with the given name in the current transaction and
	 * returns the new Savepoint object that represents it. If setSavepoint is
	 * invoked outside of an active transaction, a transaction will be started
	 * at this newly created savepoint.
	 * 
	 * @param name
	 *            A String containing the name of the savepoint
	 * @return The new Savepoint object.
	 * @throws SQLException
	 * */
	public synchronized Savepoint setSavepoint(String name) throws SQLException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> setSavepoint(Name= " + name + ")" );
		}
		Savepoint savept = conn.setSavepoint(name);
		update();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<< setSavepoint() Return : " + savept);
		}
		return savept;
	}

	/**
	 * Set last used time of the connection.
	 * 
	 */
	private void update() {
		// update() runs after nearly every delegated call. It refreshes the pool's last-used time,
		// so activity through this wrapper counts as use of the pooled connection.
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>update()");
		}
		if (conn != null) {
			// Connections that do not come from the pool have no last-used time to refresh; for
			// them this step does nothing.
			if (conn instanceof ConnectionInPool) {
				((ConnectionInPool) conn).setLastUsed();
			}
		}
	}

	/**
	 * The JDBC 4 methods from here down are not delegated. Each one throws the unchecked
	 * UnsupportedOperationException instead of an SQLException, so callers that only catch
	 * SQLException will not handle it.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new UnsupportedOperationException("<T> T unwrap(Class<T> iface) throws SQLException");
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new UnsupportedOperationException("boolean isWrapperFor(Class<?> iface) throws SQLException");
	}

	@Override
	public Clob createClob() throws SQLException {
		throw new UnsupportedOperationException("Clob createClob() throws SQLException");
	}

	@Override
	public Blob createBlob() throws SQLException {
		throw new UnsupportedOperationException("Blob createBlob() throws SQLException");
	}

	@Override
	public NClob createNClob() throws SQLException {
		throw new UnsupportedOperationException("NClob createNClob() throws SQLException");
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		throw new UnsupportedOperationException("SQLXML createSQLXML() throws SQLException");
	}

	/**
	 * isValid is among the unsupported methods, so pool or framework code that validates
	 * connections through this wrapper gets an exception instead of a boolean.
	 */
	@Override
	public boolean isValid(int timeout) throws SQLException {
		throw new UnsupportedOperationException("boolean isValid(int timeout) throws SQLException");
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		throw new UnsupportedOperationException(
				"void setClientInfo(String name, String value) throws SQLClientInfoException");
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		throw new UnsupportedOperationException("void setClientInfo(Properties properties) throws SQLException");
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		throw new UnsupportedOperationException("String getClientInfo(String name) throws SQLException");
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		throw new UnsupportedOperationException("Properties getClientInfo() throws SQLExceptio");
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new UnsupportedOperationException(
				"Array createArrayOf(String typeName, Object[] elements) throws SQLException");
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new UnsupportedOperationException(
				"Struct createStruct(String typeName, Object[] attributes) throws SQLException");
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		throw new UnsupportedOperationException(
				"void setNetworkTimeout(Executor executor, int milliseconds)throws SQLException");
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		throw new UnsupportedOperationException("int getNetworkTimeout() throws SQLException");
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		throw new UnsupportedOperationException("void abort(Executor executor) throws SQLException");
	}

	@Override
	public String getSchema() throws SQLException {
		throw new UnsupportedOperationException("String getSchema() throws SQLException");
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		throw new UnsupportedOperationException("void setSchema(String schema) throws SQLException");
	}
}
