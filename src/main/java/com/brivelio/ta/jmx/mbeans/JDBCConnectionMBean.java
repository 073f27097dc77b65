/*
 * Management interface for JDBCConnection: read-only getters for the captured connection settings
 * and metadata, plus the listConnectionPoolSettings operation.
 */
package com.brivelio.ta.jmx.mbeans;

import java.util.Map;

public interface JDBCConnectionMBean {
	
	/**
	 * The prefix ends in a dot and the key value begins with the colon that separates an
	 * ObjectName's domain from its key properties.
	 */
	public static final String JDBC_CONNECTION_MBEAN_DOMAIN_PREFIX = "brivelio.ta.persistence.";
	public static final String JDBC_CONNECTION_MBEAN_KEY_VALUE = ":type=JDBCConnection";	
	
	public boolean getAutoCommit();

	public String getCatalog();

	public String getPersistenceConnectionSupplier();

	public String getDeadlockRetryNo();

	public String getDriverName();

	public String getDriverVersion();

	public int getHoldability();

	public String getJndiName();

	public String getLockingPolicy();

	public String getLockTimeout();

	public String getProductName();

	public String getProductVersion();

	public int getTransactionIsolation();

	public Map getTypeMap();

	public String getURL();

	public String getUserName();
	
	public String listConnectionPoolSettings();
}
