/*
 * Exposes one connection pool's statistics and configuration as a read-only JMX dynamic MBean, and
 * writes the same data to log text. The constructor captures the pool and copies its persistence
 * service's properties into a map once. After that, the count getters query the live pool on each
 * call, while user, URL, driver, lock timeout and deadlock retries come from that map.
 * getAttributeInternal routes JMX attribute reads to these getters, and any attempt to set an
 * attribute or invoke an operation fails. The static getTaConnectionPools collects every pool,
 * which callers can wrap one by one.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.resources.sql.ConnectionPool;
import com.brivelio.ta.persistence.resources.sql.ConnectionPoolServer;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ObjectLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class TaConnectionPoolInfo extends TaDynamicMBean implements TaConnectionPoolInfoMBean, ObjectLogger
{
	/**
	 * Each getter checks isInfoEnabled before logging, so the message string is only built when
	 * info logging is on.
	 */
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(TaConnectionPoolInfo.class.getName()));

	/**
	 * Used both as the MBean description and as the constructor description when the MBeanInfo is
	 * built.
	 */
	private static final String MBEAN_DESC = "MBean to view TA/minerva connection pool statistics.";

	/**
	 * The pool's short name. It is the key for both the persistence-service lookup and the
	 * locking-policy lookup.
	 */
	String persistenceName;

	ConnectionPool pool;

	/**
	 * Raw Map filled once in the constructor and only read afterwards. It is never refreshed, so
	 * later changes to the service's properties are not seen.
	 */
	Map persistenceProperties;

	/**
	 * Consructor.
	 * 
	 * @param pool ConnectionPool
	 */
	public TaConnectionPoolInfo(ConnectionPool pool)
	{
		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info(">>TaConnectionPoolInfo(ConnectionPool pool=" + pool + ")");
		}

		persistenceName = pool.getShortPoolName();

		this.pool = pool;

		// The map is created before the try, so the property getters never meet a null map even
		// when the lookup below fails.
		persistenceProperties = new HashMap();
		try
		{
			IPersistence persistenceService = PersistenceUtils.getPersistenceService(persistenceName);

			List perProps = persistenceService.getPersistenceProperties();
			int persPropsSize = perProps.size();
			// The list holds alternating keys and values. For example, ["USER","u1","DRIVER","d1"]
			// yields USER→u1 and DRIVER→d1, stepping i through 0 and 2. With an odd-length list,
			// get(i + 1) throws on the last key, and the catch keeps the pairs read so far.
			for (int i = 0; i < persPropsSize; i = i + 2)
			{
				persistenceProperties.put(perProps.get(i), perProps.get(i + 1));
			}
		}
		catch (Exception e)
		{
			// After a failure the map is empty or partly filled, and getUser, getURL, getDriver
			// and the lock getters return null for the missing keys.
			LOGGER.error("Error trying to get persistence service name:" + persistenceName, e);
		}
	}

	/**
	 * Builds MBeanInfo from descriptions.
	 * 
	 * @return MBeanInfo
	 */
	protected MBeanInfo buildDynamicMBeanInfo()
	{
		// A new description object is built on each call. Its attribute list must stay in step
		// with the names dispatched in getAttributeInternal.
		return
		new TaConnectionPoolInfoMBeanDescription()
		.buildDynamicMBeanInfo(this.getClass(), MBEAN_DESC, MBEAN_DESC);
	}

	/**
	 * Gets attribute values.
	 * 
	 * @param attribute_name String
	 * @return Object
	 * @throws AttributeNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 */
	protected Object getAttributeInternal(String attribute_name) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		// Names are matched by exact, case-sensitive equality. Any name not matched returns null
		// instead of throwing AttributeNotFoundException. The int getters' results are autoboxed
		// to Integer.
		if (attribute_name.equals("ActiveConnections"))
		{
			return getActiveConnections();
		}
		else if (attribute_name.equals("ConnectionsInPool"))
		{
			return getConnectionsInPool();
		}
		else if (attribute_name.equals("ConnectionsPoolMaxSize"))
		{
			return getConnectionsPoolMaxSize();
		}
		else if (attribute_name.equals("Driver"))
		{
			return getDriver();
		}
		else if (attribute_name.equals("DriverClassesLocation"))
		{
			return getDriverClassesLocation();
		}
		else if (attribute_name.equals("LockingPolicy"))
		{
			return getLockingPolicy();
		}
		else if (attribute_name.equals("LockTimeout"))
		{
			return getLockTimeout();
		}
		else if (attribute_name.equals("URL"))
		{
			return getURL();
		}
		else if (attribute_name.equals("User"))
		{
			return getUser();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Sets attribute values. No attributes to set!.
	 * 
	 * @param attribute Attribute
	 * @throws AttributeNotFoundException
	 * @throws InvalidAttributeValueException
	 * @throws MBeanException
	 * @throws ReflectionException
	 */
	protected void setAttributeInternal(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
	{
		// Every set is rejected because every attribute is described as read-only.
		throw new AttributeNotFoundException("No attributes to set in " + getClass().getName());
	}

	/**
	 * invokes operations.
	 * 
	 * @param operationName String
	 * @param params Object[]
	 * @param signature String[]
	 * @return Object
	 * @throws MBeanException
	 * @throws ReflectionException
	 */
	protected Object invokeInternal(String operationName, Object[] params, String[] signature) throws MBeanException, ReflectionException
	{
		// The MBean declares no operations, so every invocation fails with a wrapped
		// NoSuchMethodException.
		throw new ReflectionException(
			new NoSuchMethodException(operationName),
			"No operations in " + this.getClass());
	}

	/**
	 * Get pool max size.
	 *
	 * @return int
	 */
	public int getConnectionsPoolMaxSize()
	{
		// Unlike the string properties, the three count getters read the pool live on every call.
		int poolMaxSize = pool.getSize();

		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info(">>getConnectionsPoolMaxSize() : " + poolMaxSize);
		}

		return poolMaxSize;
	}

	/**
	 * Get number active connections.
	 *
	 * @return int
	 */
	public int getActiveConnections()
	{
		int activeConns = pool.getActiveConnections();

		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info(">>getActiveConnections() : " + activeConns);
		}

		return activeConns;
	}

	/**
	 * Get number of connections in pool.
	 * 
	 * @return int
	 */
	public int getConnectionsInPool()
	{
		int connsInPool = pool.getTotalConnections();

		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info(">>getConnectionsInPool() : " + connsInPool);
		}

		return connsInPool;
	}

	/**
	 * Database user.
	 * 
	 * @return String
	 */
	public String getUser()
	{
		String user = (String)persistenceProperties.get("USER");

		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info(">>getUser() : " + user);
		}

		return user;
	}

	/**
	 * Database url.
	 * 
	 * @return String
	 */
	public String getURL()
	{
		String URL = (String)persistenceProperties.get("URL");

		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info(">>getURL() : " + URL);
		}

		return URL;
	}

	/**
	 * JDBC driver.
	 * 
	 * @return String
	 */
	public String getDriver()
	{
		String driver = (String)persistenceProperties.get("DRIVER");

		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info(">>getDriver() : " + driver);
		}

		return driver;
	}

	/**
	 * Location of JDBC driver classes.
	 * 
	 * @return String
	 */
	public String getDriverClassesLocation()
	{
		String driverClassesLocation = null;

		try
		{
			// The driver class named in the properties is loaded and its code-source location is
			// returned as a string. Any failure becomes a returned "Error: " + message string
			// rather than an exception. This covers a missing DRIVER property or a class that
			// cannot be loaded.
			driverClassesLocation = LogUtils.getClassLocation(Class.forName(getDriver())).toString();
		}
		catch (Exception e)
		{
			LOGGER.error("Error findClassLocation()", e);

			driverClassesLocation = "Error: " + e.getMessage();
		}

		return driverClassesLocation;
	}

	/**
	 * Lock timeout value.
	 * 
	 * @return String
	 */
	public String getLockTimeout()
	{
		String lockTimeout = (String)persistenceProperties.get("LockTimeout");

		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info(">>getLockTimeout() : " + lockTimeout);
		}

		return lockTimeout;
	}

	/**
	 * Deadlock, number of retries.
	 * 
	 * @return String
	 */
	public String getDeadlockRetryNo()
	{
		String deadlockRetryNo = (String)persistenceProperties.get("DeadlockRetryNo");

		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info(">>getDeadlockRetryNo() : " + deadlockRetryNo);
		}

		return deadlockRetryNo;
	}

	/**
	 * Locking policy.
	 * 
	 * @return String
	 */
	public String getLockingPolicy()
	{
		// The fully qualified name is needed because the imported PersistenceUtils is a different
		// class from this one. Unlike the other properties, the locking policy is looked up on
		// each call, not read from the map.
		String lockingPolicy = com.brivelio.ta.persistence.resources.PersistenceUtils.getLockingPolicy(persistenceName);

		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info(">>getLockingPolicy() : " + lockingPolicy);
		}

		return lockingPolicy;
	}

	// ********************** STATIC METHODS ***************************//

	/**
	 * ConnectionPools on this TA instance.
	 * 
	 * @return List
	 */
	public static List getTaConnectionPools()
	{
		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info(">>getTaConnectionPools()");
		}

		// Pools are gathered from every registered server, in whatever order the enumerations
		// give. An empty list means no servers or no pools.
		List poolsList = new ArrayList();

		// get ConnectionPoolServers.
		Enumeration servers = ServerManager.getServerNames();
		while (servers.hasMoreElements())
		{
			String serverName = (String)servers.nextElement();
			ConnectionPoolServer poolServer = ServerManager.getServer(serverName);

			// get ConnectionPools for ConnectionPoolServer.
			Enumeration pools = poolServer.getPoolNames();
			while (pools.hasMoreElements())
			{
				ConnectionPool pool = poolServer.getPool((String)pools.nextElement());
				poolsList.add(pool);
			}
		}

		return poolsList;
	}

	/**
	 * Log file string.
	 * 
	 * @param dynamicDataOnly boolean
	 * @return String
	 */
	public String toLogFileString(boolean dynamicDataOnly)
	{
		// With dynamicDataOnly true, only the counts that change plus user and URL are written.
		// Max size, driver, driver location, lock timeout, deadlock retries and locking policy are
		// left out. The output begins with two line separators so that it stands apart in a log.
		StringBuffer sb = new StringBuffer();
		String ls = TextUtils.LS;

		sb.append(ls + ls + "TaConnectionPoolInfo");
		sb.append(ls + "*******************");

		if (!dynamicDataOnly)
		{
			sb.append(ls + " ConnectionsPoolMaxSize: " + getConnectionsPoolMaxSize());
		}
		sb.append(ls + " ActiveConnections: " + getActiveConnections());
		sb.append(ls + " ConnectionsInPool: " + getConnectionsInPool());
		sb.append(ls + " User: " + getUser());
		sb.append(ls + " URL: " + getURL());

		if (!dynamicDataOnly)
		{
			sb.append(ls + " Driver: " + getDriver());
			sb.append(ls + " DriverClassesLocation: " + getDriverClassesLocation());
			sb.append(ls + " LockTimeout: " + getLockTimeout());
			sb.append(ls + " DeadlockRetryNo: " + getDeadlockRetryNo());
			sb.append(ls + " LockingPolicy: " + getLockingPolicy());
		}

		return sb.toString();
	}

}
