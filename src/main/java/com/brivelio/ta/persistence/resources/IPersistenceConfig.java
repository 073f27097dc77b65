/*
 * Holds the persistence layer's shared key names, SQL fragments and defaults, and builds the
 * connection properties for one persistence resource. getResourceProperties looks the resource up
 * in the application configuration and requires either a JNDI name or a URL, user and password. It
 * copies each non-null value into a Properties under the key constants declared here. After each
 * successful call it loads the performance-warning limits and the InitPersistenceData settings
 * into static fields, each set at most once thanks to its done flag. The static getters return
 * those fields, which keep their initial values until that first call.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.config.ApplicationConfiguration;
import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.PersistenceResource;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.resources.ResourceProperties;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Constants and configuration values shared by the persistence implementation packages.
 */
public class IPersistenceConfig {
    /**
     * logger for current class IPersistenceConfig
     */
    private static final Logger logger = Logger.getLogger(LogUtils
                                                                  .loggerName(IPersistenceConfig.class.getName()));

    // DBMS specific SYSDATE stuff
    public static final String SYSDATE_ALIAS       = "SYSDATE";
    public static final String ORA_SYSDATE_FUNC    = "SYSTIMESTAMP";
    public static final String MYSQL_SYSDATE_FUNC  = "SYSDATE()";
    public static final String MSSQL_SYSDATE_FUNC  = "GETDATE()";
    public static final String DB2_SYSDATE_FUNC    = "CURRENT TIMESTAMP";
    /**
     * Oracle has no FROM-less SELECT, so the timestamp is read from the one-row DUAL table, giving
     * "SELECT SYSTIMESTAMP FROM DUAL".
     */
    public static final String ORA_SYSDATE_QUERY   = "SELECT " + ORA_SYSDATE_FUNC + " FROM DUAL";
    public static final String DB2_SYSDATE_QUERY   = "VALUES CURRENT TIMESTAMP";
    public static final String DB2_ISERIES_SYSDATE_QUERY   = "SELECT CURRENT TIMESTAMP FROM SYSIBM.SYSDUMMY1";
    /**
     * Builds "SELECT GETDATE() SYSDATE", so the single result column is aliased with
     * SYSDATE_ALIAS.
     */
    public static final String MSSQL_SYSDATE_QUERY = "SELECT " + MSSQL_SYSDATE_FUNC + " "
                                                             + SYSDATE_ALIAS;
    /**
     * Builds "SELECT SYSDATE() SYSDATE", the same aliased shape as the MS SQL query.
     */
    public static final String MYSQL_SYSDATE_QUERY = "SELECT " + MYSQL_SYSDATE_FUNC + " "
                                                             + SYSDATE_ALIAS;

    /**
     * used to append the 'SET LOCK_TIMEOUT lockTimeOutSeconds' statement at the beginning of the from
     * clause, for MS SQL
     */
    public static final String MSSQL_LOCK_TIMEOUT_STMT = "SET LOCK_TIMEOUT ";

    /** used for checking lock policies within DBProfile */
    public static final String LOCKING_OPTIMISTIC             = "optimistic";
    public static final String LOCKING_PESSIMISTIC            = "pessimistic";
    public static final String LOCKING_OPTIMISTIC_PESSIMISTIC = "optimistic-pessimistic";
    public static final String LOCKING_NONE                   = "none";

    /*
     * Connection property keys
     */
    public static final String URL      = "URL";
    public static final String USER     = "USER";
    public static final String PASSWORD = "PASSWORD";

    /*
     * Connection pooling parameters that the persistence layer would basically like to know
     */
    public static final String CONNECTION_POOL_CONTAINER = "Container";
    public static final String CONNECTION_POOL_TA        = "TA";

    /** Name of the Minerva object pool GC thread */
    public static final String MINERVA_THREAD_NAME    = "Minerve ObjectPool GC";

    public static final String CLIENT                   = "CLIENT";
    public static final String DRIVER                   = "DRIVER";
    public static final String DEFAULT_DRIVER           = "oracle.jdbc.OracleDriver";
    public static final String CONN_RETRY_INTERVAL      = "ConnectionRetryInterval";
    public static final String DEADLOCK_RETRY_NUM       = "DeadlockRetryNo";
    public static final String MSSQL_LOCK_TIMEOUT       = "LockTimeout";
    /**
     * With zero a deadlock is reported at once instead of being retried.
     */
    public static final int    DEFAULT_DEADLOCK_RETRYNUM      = 0; // not to retry on deadlock
    public static final String DEFAULT_CONN_RETRY_INTERVAL = "5";
    public static final String CONNPOOL_SIZE            = "ConnectionPoolSize";
    public static final String DEFAULT_CONNPOOL_SIZE    = "20";
    public static final String GC_INTERVAL              = "ConnPoolGCInterval";
    public static final String DEFAULT_GC_INTERVAL      = "120";
    public static final String CONN_POOL_VENDOR         = "ConnectionPoolVendor";
    public static final String JNDI_NAME                = "JNDIName";
    public static final String ISOLATION_LEVEL          = "IsolationLevel";
    public static final String DATABASE_PLATFORM        = "DatabasePlatform";
    public static final String DATABASE_PLATFORM_ISERIES = "iseries";
    public static final String DATABASE_PLATFORM_ISERIESUDB = "iseriesudb";

    /*
     * Last update date query strings
     */
    public static final String SELECT_LASTUPDATEDATE_FROM = "SELECT LASTUPDATEDATE FROM ";
    public static final String WHERE_C                    = " WHERE C = ";
    public static final String AND_I                      = " AND I = ";
    public static final String LASTUPDATEDATE             = "LastUpdateDate";

    /**
     * Transaction constant values - allowable in IsolationLevel property of Category
     */
    public static final String TRANSACTION_READ_COMMITTED = "TRANSACTION_READ_COMMITTED";
    public static final String TRANSACTION_READ_UNCOMMITTED = "TRANSACTION_READ_UNCOMMITTED";
    public static final String TRANSACTION_REPEATABLE_READ = "TRANSACTION_REPEATABLE_READ";
    public static final String TRANSACTION_SERIALIZABLE = "TRANSACTION_SERIALIZABLE";
    public static final String TRANSACTION_SQLSERVER_SNAPSHOT = "TRANSACTION_SQLSERVER_SNAPSHOT";

    /**
     * Passing in this string to the IsolationLevel property means no transaction at all.
     */
    public static final String TRANSACTION_NONE = "TRANSACTION_NONE";
    /**
     * Fallback that getCommitBatchSize restores when the configured batch size is below 1.
     */
    private static final int DEFAULT_COMMIT_BATCH_SIZE = 100;
    public static final int DEFAULT_FETCH_SIZE = 100;

    /*
     * Performance warning limits
     */
    private static boolean performanceWarningEnabled;
    private static long sqlStatementExecTimeLimit;
    private static long objectsInResultLimit;
    /* By default, generate stack trace on warning */
    private static boolean generateStackTrace = true;

    /** Statement logging limits, read in refreshPerfData */
    private static int maxStmtsToLog;
    private static int numStmtsLimit;

    /* Init SQL read from the InitPersistenceData category */
    private static String initSql = "";
    /* This stores the number of connections to be initialized */
    private static int numberOfConnectionsToInit = -1;
    /**
     * Read from the SingleSqlWithColan key of InitPersistenceData, false when unset.
     */
    private static boolean singleSqlStatementWithColan = false;
    private static boolean resultCountInSql = true;
    private static boolean fetchSizeInSql = true;
    /** Controls the commit batch size in workspace layer */
    private static int commitBatchSize = DEFAULT_COMMIT_BATCH_SIZE;
    /**
     * Zero until setUpPersistenceData reads DefaultFetchSize, with DEFAULT_FETCH_SIZE given as the
     * fallback.
     */
    private static int fetchSize;

    /**
     * @return the commitBatchSize
     */
	public static int getCommitBatchSize() {
		// The configured value is checked lazily here, not when read. For example, CommitBatchSize
		// = 0 logs one warning and stores 100, so later calls return 100 silently.
		if (commitBatchSize < 1) {
			logger.warn("Persistence.Workspace.CommitBatchSizeproperty has incorrect value: "
					+ commitBatchSize
					+ ", but it has to be greater than 0. This property will be reset to default value: "
					+ DEFAULT_COMMIT_BATCH_SIZE);
			commitBatchSize = DEFAULT_COMMIT_BATCH_SIZE;
		}
		return commitBatchSize;
	}

	/**
	 * @return the performanceWarningEnabled
	 */
	public static boolean isPerformanceWarningEnabled() {
		return performanceWarningEnabled;
	}

	/**
	 * @return the sqlStatementExecTimeLimit
	 */
	public static long getSqlStatementExecTimeLimit() {
		return sqlStatementExecTimeLimit;
	}

	/**
	 * @return the objectsInResultLimit
	 */
	public static long getObjectsInResultLimit() {
		return objectsInResultLimit;
	}

	/**
	 * @return the generateStackTrace
	 */
	public static boolean getGenerateStackTrace() {
		return generateStackTrace;
	}

	/**
	 * @return the initSql
	 */
	public static String getInitSql() {
		return initSql;
	}

	/**
	 * @return the numberOfConnectionsToInit
	 */
	public static int getNumberOfConnectionsToInit() {
		return numberOfConnectionsToInit;
	}

	/**
	 * @return the singleSqlStatementWithColan
	 */
	public static boolean getSingleSqlStatementWithColan() {
		return singleSqlStatementWithColan;
	}

	/**
	 * Read from the SqlStatment category; stays true until setUpPersistenceData runs or when the
	 * key is unset.
	 */
	public static boolean isResultCountInSql() {
		return resultCountInSql;
	}

	/**
	 * Same source and default as resultCountInSql, but from the FetchSizeInSql key.
	 */
	public static boolean isFetchSizeInSql() {
		return fetchSizeInSql;
	}

	/**
	 * @return the fetchSize
	 */
	public static int getFetchSize() {
		return fetchSize;
	}

	/**
	 * set the GenerateStackTrace
	 * 
	 * @param enableStackTrace
	 *            enable / or disable
	 */
	public static void setGenerateStackTrace(boolean enableStackTrace) {
		// The value lasts only until the next refreshPerfData call, which rereads
		// GeneratedStackTrace and overwrites it.
		generateStackTrace = enableStackTrace;
	}

	/**
	 * @param applicationName
	 * @param persistenceName
	 * @return ResourceProperties
	 * @throws TaException
	 */
	public static ResourceProperties getResourceProperties(
			IConfigurationManager configurationManager, String applicationName,
			String persistenceName) throws TaException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>getResourceProperties(String applicationName="
					+ applicationName + ",String persistenceName="
					+ persistenceName + ")");
		}

		// Used only in the error details below. For example, "Main" becomes
		// "Main.Persistence.Resource".
		final String category = persistenceName + RESOURCE_POSTFIX;

		ApplicationConfiguration appConfig = Config.getInstance();
		PersistenceResource persResource = appConfig
				.getPersistenceResource(persistenceName);

		// A name ending in ".User" replaces the resource looked up above with the user persistence
		// of its prefix. For example, "Main.User" leads to getUserPersistence("Main").
		if (persistenceName.endsWith(".User")) {
			int end = persistenceName.indexOf(".User");
			persResource = appConfig.getUserPersistence(persistenceName
					.substring(0, end));
		}

		// Get all the connection parameters
		final String url = persResource.getURL();

		final String user = persResource.getUserName();

		final String password = persResource.getPassword();

		final String driver = persResource.getDriver();

		// Concatenating with "" turns these four numeric settings into strings that are never
		// null, so each is always put into the properties below.
		final String connRetryInterval = "" + persResource.getConnectionRetryInterval();

		final String deadlockRetryNum = "" + persResource.getDeadlockRetryNo();

		final String lockTimeOut = "" + persResource.getLockTimeout();

		final String connPoolSize = "" + persResource.getConnectionPoolSize();

		// GC interval is not read from the configuration
		final String connPoolGCInterval = null;

		String connPoolVendor;
		Category appServerCategory = appConfig.getApplicationCategory("ContainerServerConfig");

		connPoolVendor = null;
		if (appServerCategory != null)
		{
			// Stays null when the ContainerServerConfig category or its ConnectionPoolVendor
			// property is absent, and then no vendor key is written.
			connPoolVendor = (appServerCategory.getProperty("ConnectionPoolVendor") == null ? null
					: appServerCategory.getProperty("ConnectionPoolVendor").getString());
		}

		final String dbPlatform = persResource.getDatabasePlatform(); 
		
		final String isolationLevel = persResource.getIsolationLevel(); 
		
		final String jndiName = persResource.getJNDIName();

		Properties props = new Properties();
		props.clear();

		// Precondition: either a JNDI name, or all three of URL, user and password. For example, a
		// null JNDI name with a URL and user but no password throws, naming the resource,
		// application, category and the three required keys.
		if (jndiName == null && (url == null || user == null || password == null)) {
			String[] info = { persistenceName, applicationName, category, URL,
					USER, PASSWORD };
			throw new PersistenceException(new LocalizedMessage(
					"PERSRV_IMPL_RESOURCE_PROPERTIES_MISSING", info));
		}

		// Set the connection parameters overriding defaults
		props.put("resource.name", persistenceName);

		if (jndiName != null) {
			props.put(JNDI_NAME, jndiName);
		}

		if (url != null) {
			props.put(URL, url);
		}
		if (user != null) {
			props.put(USER, user);
		}
		if (password != null) {
			props.put(PASSWORD, password);
		}
		if (driver != null) {
			props.put(DRIVER, driver);
		}

		if (connRetryInterval != null) {
			props.put(CONN_RETRY_INTERVAL, connRetryInterval);
		}

		if (deadlockRetryNum != null) {
			props.put(DEADLOCK_RETRY_NUM, deadlockRetryNum);
		}

		if (lockTimeOut != null) {
			props.put(MSSQL_LOCK_TIMEOUT, lockTimeOut);
		}

		if (connPoolSize != null) {
			props.put(CONNPOOL_SIZE, connPoolSize);
		}

		if (connPoolGCInterval != null) {
			props.put(GC_INTERVAL, connPoolGCInterval);
		}

		if (connPoolVendor != null) {
			// The configured vendor name is mapped to a numeric pool code by ServerManager and
			// stored as its string form.
			props.put(CONN_POOL_VENDOR, String.valueOf(ServerManager
					.getPoolCodeVendor(connPoolVendor)));
		}

		if (dbPlatform != null) {
			props.put(DATABASE_PLATFORM, dbPlatform);
		}

		if (isolationLevel != null) {
			props.put(ISOLATION_LEVEL, isolationLevel);
		}

		ResourceProperties rp = new ResourceProperties(props, persistenceName);

		if (logger.isEnabledFor(Level.INFO)) {
			// The password is removed only from a cloned copy, so the returned ResourceProperties
			// still carries it while the log never shows it.
			Properties logProps = (Properties) props.clone();
			logProps.remove(PASSWORD);
			logger.info("Persistence properties: " + logProps.toString());
			logger.info("<<getResourceProperties(), return:" + rp);
		}

		// Runs on every call, but each setup reads the configuration only the first time because
		// of its done flag.
		setUpPerfData();
		setUpPersistenceData();

		return rp;
	}

	private static void setUpPerfData() {
		// Skipped once refreshPerfData has run, whether it was called from here or directly.
		if (!setUpPerfDone) {
			refreshPerfData();
		}

	}

	/**
	 * Set only by refreshPerfData.
	 */
	private static boolean setUpPerfDone = false;

	private static void setUpPersistenceData() {
		// Settings are read only on the first pass; later calls keep the stored values even if the
		// configuration changes.
		if (!setUpPersistenceDataDone) {
			initSql = ApplicationPropertyReader.getReader().getString(
					"InitPersistenceData", "InitSql", "");
			numberOfConnectionsToInit = ApplicationPropertyReader.getReader()
					.getInteger("InitPersistenceData", "NumberOfConnections",
							-1);

			singleSqlStatementWithColan = ApplicationPropertyReader.getReader()
					.getBoolean("InitPersistenceData", "SingleSqlWithColan",
							false);
			fetchSize = ApplicationPropertyReader.getReader().getInteger(
					"InitPersistenceData", "DefaultFetchSize", DEFAULT_FETCH_SIZE);

			resultCountInSql = ApplicationPropertyReader.getReader().getBoolean("SqlStatment", "ResultCountInSql", true);
			fetchSizeInSql = ApplicationPropertyReader.getReader().getBoolean("SqlStatment", "FetchSizeInSql", true);
			// No fallback is passed here, so whatever the reader returns is stored, and a value
			// below 1 is corrected later in getCommitBatchSize.
			commitBatchSize = ApplicationPropertyReader.getReader().getInteger(
					"Persistence.Workspace", "CommitBatchSize");
		}
		// Set outside the if, so it is true after the first call whatever path was taken.
		setUpPersistenceDataDone = true;
	}

	private static boolean setUpPersistenceDataDone = false;

	/**
	 * Public so that the warning limits can be reread at any time. It rereads all six limits from
	 * Ta.Performance.WarningLimits and marks them loaded so that getResourceProperties does not
	 * read them again.
	 */
	public static void refreshPerfData() {
		performanceWarningEnabled = ApplicationPropertyReader.getReader()
				.getBoolean("Ta.Performance.WarningLimits", "Enabled");
		sqlStatementExecTimeLimit = ApplicationPropertyReader.getReader()
				.getInteger("Ta.Performance.WarningLimits", "SqlTimeLimit");
		objectsInResultLimit = ApplicationPropertyReader.getReader()
				.getInteger("Ta.Performance.WarningLimits",
						"NumberObjectsReturned");

		generateStackTrace = ApplicationPropertyReader.getReader().getBoolean(
				"Ta.Performance.WarningLimits", "GeneratedStackTrace");

		// 500 statements to log and a limit of 1000 statements are passed as the fallbacks for
		// these two keys.
		maxStmtsToLog = ApplicationPropertyReader.getReader().getInteger(
						"Ta.Performance.WarningLimits", "MaxStatementsToLog",
						Integer.valueOf("500").intValue());
		numStmtsLimit = ApplicationPropertyReader.getReader().getInteger(
						"Ta.Performance.WarningLimits", "NumStatementsLimit",
						Integer.valueOf("1000").intValue());
		setUpPerfDone = true;
	}

	/**
	 * @return the maxStmtsToLog
	 */
	public static int getMaxStmtsToLog() {
		return maxStmtsToLog;
	}

	/**
	 * @return the numStmtsLimit
	 */
	public static int getNumStmtsLimit() {
		return numStmtsLimit;
	}

	// Used as a postfix for getting Persistence Resource configs.
	public static final String RESOURCE_POSTFIX = ".Persistence.Resource";

}
