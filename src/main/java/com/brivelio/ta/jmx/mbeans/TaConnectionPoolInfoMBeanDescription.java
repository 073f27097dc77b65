/*
 * Describes to JMX how TaConnectionPoolInfo is constructed and which read-only attributes it
 * exposes. It overrides the constructor and attribute hooks of TaMBeanDescription, which
 * TaConnectionPoolInfo.buildDynamicMBeanInfo uses.
 */
package com.brivelio.ta.jmx.mbeans;

import java.lang.reflect.Constructor;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanParameterInfo;

public class TaConnectionPoolInfoMBeanDescription extends TaMBeanDescription
{
	/**
	 * Exactly one constructor entry is reported, with the single ConnectionPool parameter written
	 * out by hand instead of read from the reflected constructor. Constructor.getName returns the
	 * class name for every constructor, so it does not matter which public constructor comes
	 * first. A class with no public constructors would make constructors[0] throw.
	 */
	protected MBeanConstructorInfo[] getConstructorInfo(Class theClass,
		String constructorDescription)
	{
		MBeanConstructorInfo[] dConstructors = new MBeanConstructorInfo[1];

		// This constructor takes one parameter.
		Constructor[] constructors = theClass.getConstructors();
		MBeanParameterInfo[] params = new MBeanParameterInfo[1];
		params[0] =
			new MBeanParameterInfo("pool",
				"com.brivelio.ta.persistence.resources.sql.ConnectionPool",
				"Connection pool");
		dConstructors[0] =
			new MBeanConstructorInfo(constructors[0].getName(),
				constructorDescription,
				params);

		return dConstructors;
	}

	protected MBeanAttributeInfo[] getAttributeInfo()
	{
		// There are ten read-only entries, and the count must match the array length. Counts are
		// typed "int" to match the int getters. Every name must match a string that
		// getAttributeInternal dispatches on, or reading that attribute returns null.
		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[10];
		dAttributes[0] = new MBeanAttributeInfo("ActiveConnections", "int", "Number of connections in use, that is active connections", true, false, false);
		dAttributes[1] = new MBeanAttributeInfo("ConnectionsInPool", "int", "Number of connections in pool (active + inactive)", true, false, false);
		dAttributes[2] = new MBeanAttributeInfo("ConnectionsPoolMaxSize", "int", "Max size of connection pool", true, false, false);
		dAttributes[3] = new MBeanAttributeInfo("DeadlockRetryNo", "java.lang.String", "Number of deadlock retries", true, false, false);
		dAttributes[4] = new MBeanAttributeInfo("Driver", "java.lang.String", "Database JDBC Driver", true, false, false);
		dAttributes[5] = new MBeanAttributeInfo("DriverClassesLocation", "java.lang.String", "Jar file (or classes dir) where JDBC Driver classes are loaded from", true, false, false);
		dAttributes[6] = new MBeanAttributeInfo("LockingPolicy", "java.lang.String", "Log4j classes location.", true, false, false);
		dAttributes[7] = new MBeanAttributeInfo("LockTimeout", "java.lang.String", "Lock Timeout", true, false, false);
		dAttributes[8] = new MBeanAttributeInfo("URL", "java.lang.String", "Database URL", true, false, false);
		dAttributes[9] = new MBeanAttributeInfo("User", "java.lang.String", "Database user", true, false, false);

		return dAttributes;
	}

}
