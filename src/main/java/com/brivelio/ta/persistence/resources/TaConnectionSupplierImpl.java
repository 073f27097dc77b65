/*
 * Supplies pooled JDBC connections for a named persistence resource and builds the pools on
 * demand. getInstance hands out one shared supplier. getConnection reads the resource's
 * properties, passes them through SecureS3PropertiesHelper.override with the prefix
 * "persistenceName." and uses the result. It then finds the pool server keyed by URL and the pool
 * keyed by persistence name, user and URL, and calls createConnectionPool and looks again when
 * either is missing. After taking a connection under the pool's lock it adjusts isolation, tags
 * the connection and applies any lock timeout; any failure closes the connection and rethrows as
 * PersistenceException.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.amazon.s3.SecureS3PropertiesHelper;
import com.brivelio.ta.persistence.resources.sql.ConnectionPool;
import com.brivelio.ta.persistence.resources.sql.ConnectionPoolServer;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.StringUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TaConnectionSupplierImpl extends ConnectionSupplierImpl {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(TaConnectionSupplierImpl.class.getName()));
    private static final Logger LOGGER_STARTUP = Logger.getLogger(LogUtils
            .loggerNameStartUp(TaConnectionSupplierImpl.class.getName()));
    private static final Logger LOGGER_CONN = Logger.getLogger(LogUtils.loggerNameConn(TaConnectionSupplierImpl.class
            .getName()));

    /**
     * Set once by getInstance and handed to every caller afterwards; the constructor is private,
     * so this is the only instance made here.
     */
    private static ConnectionSupplier ocs;

    /**
     * Private constructor; use getInstance() to obtain the supplier.
     */
    private TaConnectionSupplierImpl() {
    }

    /**
     * Get database connection supplier. Database connection supplied is a
     * singleton.
     * 
     * @return - database connection supplier.
     */
    public static synchronized ConnectionSupplier getInstance() {
        // getInstance is synchronized on the class, so two concurrent first calls cannot both see
        // null and create two suppliers.
        if (ocs == null) {
            ocs = new TaConnectionSupplierImpl();
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getInstance(), return:" + ocs);
        }

        return ocs;
    }

    /**
     * Sets the default MS SQL Server lock time out value. It is only relevant
     * if the provided connection object is a connection to a MS SQL Server.
     * Default value taken from props is MILLISECONDS. Do nothing if the LockTimeout props value is -1.
     * 
     * @param conn connection
     * @param props Properties
     * @throws SQLException if the statement cannot be executed
     */
    private void setLockTimeOut(final Connection conn, final Properties props) throws SQLException, PersistenceException {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setLockTimeOut(java.sql.Connection conn=" + conn + ",Properties props=" + props.keySet() + ")");
        }

        // The timeout is applied only when the connection reports MS SQL Server; for any other
        // database type the properties are not read at all.
        int dbt = PersistenceUtils.getDatabaseType(conn);
        
        if (dbt == ServerManager.DATABASE_MS_SQL) {
        
            String lockTimeOut = props.getProperty("LockTimeout");
            
            // A null, blank or exactly "-1" value leaves the server's own lock timeout in place.
            if ((StringUtils.isNullOrEmptyTrimmedString(lockTimeOut) == false) && (!lockTimeOut.equals("-1"))) {  
                // Parsing first means only a number reaches the SQL text; a value such as "5000"
                // yields "SET LOCK_TIMEOUT 5000", while a non-numeric value throws
                // NumberFormatException before any statement is created.
                long lockTimeOutAsLong = Long.parseLong(lockTimeOut);
                                
                java.sql.Statement stmt = conn.createStatement();                    
                try {
                    String sql = "SET LOCK_TIMEOUT " + lockTimeOutAsLong;
                    
                    if (LOGGER_CONN.isEnabledFor(Level.INFO)) {
                        LOGGER_CONN.info("Setting SQLServers LOCK_TIMEOUT to " + lockTimeOutAsLong);
                    }
        
                    stmt.execute(sql);            
                } finally {
                    // Closing in finally releases the statement even when execute fails; the
                    // connection itself stays open for the caller.
                    stmt.close();
                }
            }
        }
    }

    /**
     * Get database connection.
     * 
     * @param persistenceName - name of the database persistence.
     * @return connection - database connection.
     * @throws PersistenceException - thrown if an exception is encountered.
     */
    @Override
    public Connection getConnection(final String persistenceName) throws PersistenceException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getConnection(String persistenceName=" + persistenceName + ")");
        }

        // Declared outside the try so the catch block can close a connection that was already
        // taken when a later step fails.
        Connection conn = null;
        String poolName = null;
        Properties persistenceProps = null;

        try {
            persistenceProps = getPersistenceProperties(persistenceName);

            Properties securePropsOverride = SecureS3PropertiesHelper.override(persistenceProps, persistenceName + ".");
            
            String poolServerName = securePropsOverride.getProperty("URL");
            String user = securePropsOverride.getProperty("USER");

            // Only presence is checked here; an empty URL passes and is left to
            // createConnectionPool, which rejects a zero-length URL when it has to build the pool.
            if (poolServerName == null || user == null) {
                String extraInfo = "Persistence resource - " + persistenceName + " is missing configuration - "
                        + "URL" + ", " + "USER";
                throw new PersistenceException(new LocalizedMessage("PERS_RESOURCE_PROPS", extraInfo));
            }

            // createConnectionPool computes its pool name with the same three values, so the
            // lookup after creation finds the pool it just made.
            poolName = ConnectionPool.formatPoolName(persistenceName, user, poolServerName);

            // When no server exists for the URL, one creation attempt is made and the lookup
            // repeated; a second null is reported as PERS_POOL_SERVER_NOT_FOUND.
            ConnectionPoolServer poolServer = ServerManager.getServer(poolServerName);
            if (poolServer == null) {
                createConnectionPool(persistenceName, securePropsOverride);
                poolServer = ServerManager.getServer(poolServerName);
                if (poolServer == null) {
                    String extraInfo = "Null pool server for server name " + poolServerName;
                    throw new PersistenceException(new LocalizedMessage("PERS_POOL_SERVER_NOT_FOUND", extraInfo));
                }
            }

            // A server can already exist for this URL, for example from another persistence name
            // or user, without this pool, so the pool is checked and created separately.
            ConnectionPool connPool = poolServer.getPool(poolName);
            if (connPool == null) {
                createConnectionPool(persistenceName, securePropsOverride);
                connPool = poolServer.getPool(poolName);
                if (connPool == null) {
                    String extraInfo = "Null pool for pool name " + poolName;
                    throw new PersistenceException(new LocalizedMessage("PERS_POOL_NOT_FOUND", extraInfo));
                }
            }
            
            // The isolation level read from the properties is pushed onto the pool on every call,
            // before a connection is taken.
            int isolationLevel = PersistenceUtils.getTransactionIsolationLevel(securePropsOverride);
            connPool.setTransactionIsolationLevel(isolationLevel);

            // Taking the connection and changing its isolation happen while holding the pool's
            // monitor, so they do not interleave with other callers that lock the same pool.
            synchronized (connPool) {
                conn = connPool.getConnection();
                
                // If an isolation level is specified in the properties, it is used rather than the SQL Server default.
                boolean isolationLevelSpecified = PersistenceUtils.isIsolationLevelSpecified(securePropsOverride);
                
                // Only when no isolation property is given and the product name is exactly
                // "Microsoft SQL Server" is the connection switched to the snapshot code; the cast
                // assumes the pool hands out this package's Connection type, and a failed cast
                // here reaches the outer catch and fails the call.
                if (!isolationLevelSpecified) {
                    DatabaseMetaData metaData = conn.getMetaData();
                    
                    if (metaData.getDatabaseProductName().equals("Microsoft SQL Server")) {
                        ((com.brivelio.ta.persistence.resources.sql.Connection)conn).setTransactionIsolation(PersistenceUtils.MSSQLSERVER_SHAPSHOT_TRANSACTION_ISOLATION_CODE);
                        
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info("Defaulting SqlServer Isolation level to :"+isolationLevel);
                            LOGGER.info("    MSSQLSERVER_SHAPSHOT_TRANSACTION_ISOLATION_CODE=4096");                            
                        }
                    }
                }
                
                if (LOGGER.isEnabledFor(Level.INFO)) {
                    LOGGER.info("Got new connection:" + conn);
                    LOGGER.info("Database autoCommit value is:" + conn.getAutoCommit());
                }

            }

            // Set the persistenceName on this connection.
            try {
                // Unlike the isolation cast above, a failed cast here is only logged, so the
                // caller still receives the connection without a persistence name set.
                com.brivelio.ta.persistence.resources.sql.Connection taconn = null;
                taconn = (com.brivelio.ta.persistence.resources.sql.Connection) conn;
                taconn.setpersistenceName(persistenceName);
            } catch (ClassCastException ce) {
                if (LOGGER.isEnabledFor(Level.ERROR)) {
                    LOGGER.error("Exception thrown while trying to set persistenceName", ce);
                }
                // Not rethrown; the connection is still returned
            }

            // Runs after the connection is tagged; if it throws, the outer catch closes the
            // connection and the call fails.
            setLockTimeOut(conn, securePropsOverride);
            
        } catch (Exception e) {
            if (LOGGER_CONN.isEnabledFor(Level.ERROR)) {
                LOGGER_CONN.error("Exception thrown while getting new connection from pool:" + poolName
                        + ". Rethrowing exception", e);
            }

            // conn is still null when the failure came before the pool handed one out, so only a
            // connection actually taken is closed; a close error is logged and the original
            // exception still wins.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException closeEx) {
                    if (LOGGER_CONN.isEnabledFor(Level.ERROR)) {
                        LOGGER_CONN.error("Exception thrown while closing connection from pool:" + poolName, closeEx);
                    }
                }
            }

            // Every exception, including a PersistenceException raised above, is wrapped again as
            // PERS_CONNECTION_FAILED; poolName is null in the message when the failure happened
            // before it was formatted.
            throw new PersistenceException(e, new LocalizedMessage("PERS_CONNECTION_FAILED", poolName));
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getConnection(), return:" + conn);
        }

        // Reached only on success, so start-up information is logged only for connections actually
        // returned.
        logStartUpInfo(persistenceName, conn);

        return conn;
    }

    /**
     * Not supported; always throws UnsupportedOperationException.
     * 
     * @param ctx - context.
     * @param persistenceName - persistence name.
     * @return never returns normally.
     * @throws PersistenceException - declared by the interface.
     */
    @Override
    public Connection getConnection(final Object ctx, final String persistenceName) throws PersistenceException {
        // The exception is unchecked and is thrown on every call after being logged at ERROR
        // level, so callers never receive a connection from this variant.
        RuntimeException ex = new UnsupportedOperationException();

        if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.error(">>getConnection(Object context=" + ctx + ",String persistenceName=" + persistenceName + ")",
                    ex);
        }

        throw ex;
    }

    /**
     * Create connection pool.
     * 
     * @param persistenceName - name of the database persistence.
     * @param props - properties.
     * @throws PersistenceException - raised if an exception is encountered.
     */
    private synchronized void createConnectionPool(final String persistenceName, final Properties props)
            throws PersistenceException {
        // Synchronized on the supplier, so two threads that both found the pool missing create it
        // one after the other; the second finds the existing server and pool and only reruns the
        // init SQL.
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>createConnectionPool(String persistenceName=" + persistenceName + ", Properties props="
                    + props.keySet() + ")");
        }

        // Start and finish times are taken only when connection logging is at INFO, and the
        // elapsed time is logged only under the same condition.
        long st = 0;
        long ft = 0;
        if (LOGGER_CONN.isEnabledFor(Level.INFO)) {
            st = System.currentTimeMillis();
        }

        // -- URL & login information
        String dbUrl = props.getProperty("URL");
        String dbUser = props.getProperty("USER");
        String dbPassword = props.getProperty("PASSWORD");
        // -- database driver
        String dbDriver = props.getProperty("DRIVER", "oracle.jdbc.OracleDriver");
        // number of retries for deadlock
        int deadlockRetryNum = PersistenceUtils.getDeadlockTryNum(persistenceName) - 1;
        
        // This property has no default value
        String lockTimeOut = props.getProperty("LockTimeout");

        // pool settings
        int connPoolSize = Integer.parseInt(props.getProperty("ConnectionPoolSize", "20"));
        // Defaults are a pool size of 20 and a GC interval of 120 seconds; a non-numeric value
        // throws NumberFormatException here, before the try block, and getConnection wraps it.
        int gcInterval = Integer.parseInt(props.getProperty("ConnPoolGCInterval", "120"));
        // pooling code vendor implementation
        int poolingCode = Integer.parseInt(props.getProperty("ConnectionPoolVendor",
                String.valueOf(ServerManager.TOMCAT)));

        // validate
        if (dbUrl != null && dbUser != null && dbPassword != null) {
            // USER and PASSWORD only need to be non-null; PASSWORD may be empty, and only a
            // zero-length URL is rejected.
            if (dbUrl.length() == 0) {
                throw new PersistenceException(new LocalizedMessage("PERS_DETAILS_ERROR", "URL"));
            }
        } else {
            // Any of URL, USER or PASSWORD being null stops pool creation before a server or pool
            // is touched.
            String extraInfo = "Could not create connection pool for persistence name(" + persistenceName
                    + "), database URL/Password/User name is null! Rethrowing exception...";
            throw new PersistenceException(new LocalizedMessage("PERS_DETAILS_ERROR", extraInfo));
        }

        try {
            // db name is same as db URL
            String dbName = dbUrl;
            // pool name
            String poolName = ConnectionPool.formatPoolName(persistenceName, dbUser, dbName);
            if (LOGGER_CONN.isEnabledFor(Level.INFO)) {
                LOGGER_CONN.info("Connection Pool Information");
                LOGGER_CONN.info("===========================");
                LOGGER_CONN.info("Pooling code implementation : "
                        + ServerManager.getPoolCodeVendor(poolingCode));
                LOGGER_CONN.info("Connection pool size        : " + connPoolSize);
                LOGGER_CONN.info("Connection pool GC interval : " + gcInterval + " seconds");
                LOGGER_CONN.info("Connection pool name        : " + poolName);
                LOGGER_CONN.info("Deadlock retry number       : " + deadlockRetryNum);
                LOGGER_CONN.info("MS SQL Server LOCK_TIMEOUT  : " + lockTimeOut + " millis");
            }

            ConnectionPoolServer server = null;
            ConnectionPool connPool = null;

            // An existing server for the URL is reused, and its pools are searched only when it
            // has at least one.
            if (ServerManager.getServerCount() > 0) {
                server = ServerManager.getServer(dbName);
                // server found? search for db connection pool
                if (server != null) {
                    if (server.getPoolCount() > 0) {
                        connPool = server.getPool(poolName);
                    }
                }
            }

            // Driver, GC interval and pooling vendor take effect only when a new server is
            // created; for a server that already exists these properties are ignored, and connPool
            // is reset so a pool is always made for the new server.
            if (server == null) {
                server = ServerManager.createServer(dbUrl, dbDriver, dbName, gcInterval, poolingCode);
                connPool = null;
            }

            // Start-up information is logged only when a pool is actually created, not when an
            // existing one is found.
            if (connPool == null) {
                // Only log init info on new pool creation
                LOGGER_STARTUP.info("Initialising " + persistenceName
                        + ".Persistence.Service database resource : using TA connection pooling");
                LOGGER_STARTUP.info(PersistenceUtils.getPersistencePropertiesForLogging(props));

                // pool does not exist? create it
                connPool = server.createPool(dbUser, dbPassword, null, connPoolSize, poolName);
            }

            // Runs on every call, for a newly created pool and for one that already existed.
            connPool.executeInitSql();
        } catch (PersistenceException e) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Exception thrown while creating connection pool for database URL:" + dbUrl
                        + ". Rethrowing exception...", e);
            }
            // A PersistenceException from validation or the pool code is rethrown unchanged; a
            // missing driver class maps to PERS_DRIVER_CANNOT_LOAD and anything else to
            // PERS_DATABASE_CANNOT_OPEN.
            throw e;
        } catch (ClassNotFoundException e) {
            String extraInfo = "Exception thrown while creating connection pool for database URL:" + dbUrl
                    + ". DB driver is:" + dbDriver + ". Rethrowing exception...";
            throw new PersistenceException(e, new LocalizedMessage("PERS_DRIVER_CANNOT_LOAD", extraInfo));
        } catch (Exception e) {
            String extraInfo = "Exception thrown while creating connection pool for database URL:" + dbUrl
                    + ". Rethrowing exception...";
            throw new PersistenceException(e, new LocalizedMessage("PERS_DATABASE_CANNOT_OPEN", extraInfo));
        }

        // With st = 1000 and ft = 1250 the message reads "Took 250 millis"; when connection
        // logging is off neither time is taken and nothing is logged.
        if (LOGGER_CONN.isEnabledFor(Level.INFO)) {
            ft = System.currentTimeMillis();
            LOGGER_CONN.info("PEROP> Took " + (ft - st) + " millis to connect user [" + dbUser + "] to database ["
                    + dbUrl + "]");
        }

        LOGGER.info("<<createConnectionPool()");
    }

    /**
     * Returns the string representation of this object.
     * 
     * @return string representation of this object.
     */
    @Override
    public String toString() {
        // Prefixes the inherited representation so the supplier can be told apart in the
        // getInstance log line.
        StringBuffer sb = new StringBuffer("TaConnectionSupplier: " + super.toString());
        return sb.toString();
    }
}
