package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Base for concrete suppliers, which implement the String-keyed getConnection overloads; this
 * class adds caching, release, and start-up logging.
 */
abstract class ConnectionSupplierImpl implements ConnectionSupplier,
		Serializable {

	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(ConnectionSupplierImpl.class.getName()));

	private static final Logger LOGGER_START_UP = Logger
			.getLogger(LogUtils.loggerNameStartUp(ConnectionSupplierImpl.class
					.getName()));

	/**
	 * Cache keyed by persistence name. The plain HashMap is not synchronized, so concurrent first
	 * lookups may create duplicate entries.
	 */
	Map configMap = new HashMap();
	Map persistenceProps = new HashMap();

	/**
	 * Static, so it is shared by every supplier instance: start-up information is logged once per
	 * persistence name in the whole JVM, not once per supplier.
	 */
	protected static Map loggedStartUpInfo = new HashMap();
	
	/**
	 *  Stores the connections established.
	 *   
	 *  The Key is the TransactionId that is associated with this connection.
	 *  A Map is used as a per transaction id store 
	 *  
	 */
	Map<String, Connection> estabilishedConnections = Collections.synchronizedMap(new HashMap<String, Connection>());
	

	/**
	 * Retrieves a <code>Connection</code> using a class id to identify the
	 * database.
	 * 
	 * @param classId
	 *            the PersistentProxy class id
	 * @return the <code>Connection</code>
	 */
	public Connection getConnection(int classId) throws PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getConnection(int classId=" + classId + ")");
		}

		String service = null;
		try {
			// A TaException from the name lookup is wrapped in PersistenceException, so callers
			// only have to handle one exception type.
			service = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(classId);
		} catch (TaException oe) {
			String extraInfo = "Exception thrown while getting persistence "
					+ "service for classId(" + classId
					+ "). Rethrowing exception...";
			throw new PersistenceException(oe, new LocalizedMessage(
					"PERS_CONNECTION_FAILED", extraInfo));
		}

		Connection conn = getConnection(service);

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getConnection(),return:" + conn);
		}

		return conn;
	}

	/**
	 * Given a persistent proxy class retrieves the <code>Connection</code>
	 * used underneath.
	 * 
	 * @param context
	 *            a persistent class that needs to get access to a resource
	 * @param classId
	 *            the PersistentProxy class id
	 * @return the <code>Connection</code>
	 */
	public Connection getConnection(Object context, int classId)
			throws PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getConnection(Object context=" + context
					+ ",int classId=" + classId + ")");
		}

		String service = null;
		try {
			service = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(classId);
		} catch (TaException oe) {
			String extraInfo = "Exception thrown while getting persistence "
					+ "service for classId(" + classId
					+ "). Rethrowing exception...";
			throw new PersistenceException(oe, new LocalizedMessage(
					"PERS_CONNECTION_FAILED", extraInfo));
		}

		Connection conn = getConnection(context, service);

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getConnection(),return:" + conn);
		}

		return conn;
	}

	/**
	 * 
	 * Abstracts the release of a connection. If the connection has a valid
	 * reference, then closes the connection
	 * 
	 * @param conn
	 *            the connection to release
	 */
	public void releaseConnection(final Connection conn)
			throws PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>releaseConnection(Connection conn=" + conn + ")");
		}
		try {		
			if (conn != null) {
				// Closing is the only release step; no commit happens here, so callers must commit
				// beforehand or their work is lost, depending on the driver.
				conn.close();
				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER.info("Connection closed!");
				}
			}			
		} catch (SQLException e) {

			String extraInfo = "Exception thrown while closing connection("
					+ conn + "). Rethrowing exception...";
			throw new PersistenceException(e, new LocalizedMessage(
					"PERS_RELEASE_CONNECTION", extraInfo));
		}
	}

	/**
	 * Abstracts the release of a connection within cases where we do not want
	 * to commit a transactions but to rollback it. The connection is rolled
	 * back first and then released.
	 * 
	 * @param conn
	 *            the connection to release
	 */
	public void rollbackAndReleaseConnection(final Connection conn)
			throws PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>rollbackAndReleaseConnection(Connection conn="
					+ conn + ")");
		}

		try {
			if (conn != null) {
				conn.rollback();
				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER.info("Connection rolled back!");
				}
			}
		} catch (SQLException e) {

			String extraInfo = "Exception thrown while rolling back connection("
					+ conn + "). Rethrowing exception...";
			throw new PersistenceException(e, new LocalizedMessage(
					"PERS_ROLLBACK_CONNECTION", extraInfo));
		} finally {
			// Runs even after the rollback fails, so the connection is always closed; if the close
			// also throws, that exception replaces the rollback's.
			releaseConnection(conn);
		}

	}

	/**
	 * Retrieves a <code>Configuration</code> using a persistence name to
	 * identify the database. If configuration for that name does not exist
	 * yet, then it creates and sets it up as well
	 * 
	 * @return the Configuration associated with the persistence name
	 */
	public final Configuration getConfiguration(final String persistenceName)
			throws PersistenceException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>getConfiguration(String persistenceName="
					+ persistenceName + ")");
		}

		Configuration config;

		config = (Configuration) configMap.get(persistenceName);

		// The Configuration is created lazily, without a database call; the database type is
		// resolved later, on first use.
		if (config == null) {
			config = new Configuration(persistenceName);
			configMap.put(persistenceName, config);
		}

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getConfiguration(), return:" + config);
		}

		return config;
	}

	/**
	 * Retrieves the persistence properties based on the persistence name.
	 * Under the context of the current application, it retrieves the
	 * "resource properties" and caches them. The resource properties object
	 * in terms of properties is just a wrapper for the persistence properties
	 * for the resource itself.
	 * 
	 * @param persistenceName
	 *            the logical name of the persistence resource
	 * @return the persistence properties
	 */
	public Properties getPersistenceProperties(String persistenceName)
			throws TaException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER
					.info(">>getPersistenceProperties(String persistenceName="
							+ persistenceName + ")");
		}

		Properties props;

		props = (Properties) persistenceProps.get(persistenceName);

		// Only successful lookups are cached; a lookup that throws is tried again on the next
		// call.
		if (props == null) {

			IConfigurationManager config = Ta.getInstance().getApplication()
					.getConfiguration();
			String applicationName = Ta.getInstance().getApplication()
					.getName();
			props = IPersistenceConfig.getResourceProperties(config,
					applicationName, persistenceName).getProperties();

			persistenceProps.put(persistenceName, props);
		}

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getPersistenceProperties(), return:" + PersistenceUtils.getPersistencePropertiesForLogging(props));
		}

		return props;
	}

	/**
	 * Describes the cached configurations and persistence properties.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(
				"ConnectionSupplier: configMap = " + configMap);
		sb.append("\n\tpersistenceProps  = " + persistenceProps);
		return sb.toString();
	}

	/**
	 * Log additional database start up information for any persistence
	 * resource, such as database connection in running modes or database
	 * properties
	 * 
	 * @param persistenceName
	 *            the name of the persistence resource
	 * @param connection
	 *            an active connection to the database
	 */
	protected void logStartUpInfo(String persistenceName, Connection connection) {

		// The map is empty only before the first resource has logged, so database metadata is
		// logged just once per JVM, taken from whichever connection arrives first.
		if (loggedStartUpInfo.isEmpty()) {
			logDatabaseMetaData(connection);
		}

		if (!loggedStartUpInfo.containsKey(persistenceName)) {
			try {
				LOGGER_START_UP.info("Initial Connection for "
						+ persistenceName + ", autcommit="
						+ connection.getAutoCommit() + ", Tx isolation="
						+ connection.getTransactionIsolation());

			} catch (SQLException sql) {
				LOGGER_START_UP.error("Error with initial connection: " + sql);
			}
			// Only the key matters; the value is unused.
			loggedStartUpInfo.put(persistenceName, "");
		}
	}

	/**
	 * Logs out specific meta data information from the connection that can help
	 * debugging start up issues.
	 * 
	 * @param connection
	 *            an active connection to the database
	 */
	private void logDatabaseMetaData(Connection connection) {
		try {
			DatabaseMetaData metaData = connection.getMetaData();
			StringBuilder databaseMetaData = new StringBuilder(
					"JDBC Connection Metadata:").append(Ta.LS);
			databaseMetaData.append("Database Product Name: ").append(
					metaData.getDatabaseProductName()).append(Ta.LS);
			databaseMetaData.append("Database Product Version: ").append(
					metaData.getDatabaseProductVersion()).append(Ta.LS);
			databaseMetaData.append("Database Default Transaction isolation: ")
					.append(metaData.getDefaultTransactionIsolation()).append(
							Ta.LS);
			databaseMetaData.append("Database Driver Name: ").append(
					metaData.getDriverName()).append(Ta.LS);
			databaseMetaData.append("Database Driver Version: ").append(
					metaData.getDriverVersion()).append(Ta.LS);

			LOGGER_START_UP.info(databaseMetaData.toString());

		} catch (SQLException sqle) {
			LOGGER_START_UP.error(
					"Error retrieving Database Connection meta data."
							+ sqle.getMessage(), sqle);
		}
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.resources.ConnectionSupplier#getEstabilishedConnection(java.lang.String)
	 */
	public Connection getEstabilishedConnection(String transactionId) {
		// Synchronized map access; a transaction id is expected to be used by one thread at
		// a time.
		return estabilishedConnections.get(transactionId);
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.resources.ConnectionSupplier#setEstabilishedConnection(java.lang.String, java.sql.Connection)
	 */
	public void setEstabilishedConnection(String transactionId, Connection connection) {
		estabilishedConnections.put(transactionId, connection);
	}
	
	/* (non-Javadoc)
	 * @see com.brivelio.ta.persistence.resources.ConnectionSupplier#clearEstabilishedConnection(java.lang.String)
	 */
	public void clearEstabilishedConnection(String transactionId) {
		estabilishedConnections.remove(transactionId);
	}
}
