package com.brivelio.ta.jmx.mbeans;

/**
 * Standard MBean interface for one connection pool. The constants form the ObjectName, for example
 * "brivelio.ta.persistence." + pool + ":type=TaConnectionPoolInfo".
 */
public interface TaConnectionPoolInfoMBean
{
	/**
	 * JMX domain name prefix.
	 */
	public String TA_CONNECTION_POOL_INFO_MBEAN_DOMAIN_PREFIX = "brivelio.ta.persistence.";

	/**
	 * JMX key value, that is mbean name, for mbeans representing a TA connection pool.
	 */
	public String TA_CONNECTION_POOL_INFO_MBEAN_KEY_VALUE = ":type=" + "TaConnectionPoolInfo";

	/**
	 * Get pool max size.
	 *
	 * @return int
	 */
	public int getConnectionsPoolMaxSize();

	/**
	 * Get number active connections (that is: connections in use).
	 * @return int
	 */
	public int getActiveConnections();

	/**
	 * Get number of connections in pool.
	 * 
	 * @return int
	 */
	public int getConnectionsInPool();

	/**
	 * Database user.
	 * 
	 * @return String
	 */
	public String getUser();

	/**
	 * Database url.
	 * 
	 * @return String
	 */
	public String getURL();

	/**
	 * JDBC driver.
	 * 
	 * @return String
	 */
	public String getDriver();

	/**
	 * Location of JDBC driver classes.
	 * 
	 * @return String
	 */
	public String getDriverClassesLocation();

	/**
	 * Lock timeout value.
	 * 
	 * @return String
	 */
	public String getLockTimeout();

	/**
	 * Deadlock, number of retries.
	 * 
	 * @return String
	 */
	public String getDeadlockRetryNo();

	/**
	 * Locking policy.
	 * 
	 * @return String
	 */
	public String getLockingPolicy();

}
