/*
 * Builds the JMX metadata for a JDBC connection MBean by overriding three hooks of
 * TaMBeanDescription. It advertises one constructor taking a persistence name, one read-only
 * operation returning a String, and sixteen read-only attributes. All values are fixed literals
 * except the constructor name, which comes from reflection on the class passed in.
 */
package com.brivelio.ta.jmx.mbeans;

import java.lang.reflect.Constructor;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

/**
 * Contains the JDBC connection MBean descriptions. Bean info we use to generate a description for JMX.
 * 
 */
public class JDBCConnectionMBeanDescription extends TaMBeanDescription {

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected MBeanConstructorInfo[] getConstructorInfo(Class theClass, String constructorDescription) {
		// Exactly one constructor is advertised, however many public constructors the class has.
		MBeanConstructorInfo[] dConstructors = new MBeanConstructorInfo[1];
		// getConstructors returns only public constructors, so the class needs at least one; with
		// none, the constructors[0] access below throws ArrayIndexOutOfBoundsException.
		Constructor[] constructors = theClass.getConstructors();
		// Take the first constructor for the description
		MBeanParameterInfo[] cparams = new MBeanParameterInfo[1];
		// The single String parameter is hard-coded here and is not read from the reflected
		// constructor's real parameter list.
		cparams[0] = new MBeanParameterInfo("persistenceName", "java.lang.String", "Persistence name");
		// Constructor.getName gives the declaring class's fully qualified name, so the advertised
		// constructor is named after the class itself.
		dConstructors[0] = new MBeanConstructorInfo(constructors[0].getName(), constructorDescription, cparams);
		return dConstructors;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected MBeanOperationInfo[] getOperationInfo() {
		// The array is sized for exactly the one operation filled in below; a larger size would
		// leave null slots in the metadata.
		MBeanOperationInfo[] dOperations = new MBeanOperationInfo[1];
		// The null signature means the operation takes no parameters, and INFO impact marks it as
		// a read that changes nothing.
		dOperations[0] = new MBeanOperationInfo("listConnectionPoolSettings",
				"Lists Connection Pool Settings for the current Connection", null, "java.lang.String",
				MBeanOperationInfo.INFO);
		return dOperations;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected MBeanAttributeInfo[] getAttributeInfo() {
		// Sixteen slots, indices 0 to 15, each filled below. Every attribute is readable, not
		// writable and not an "is" getter, so a JMX client can only read them. Most types are
		// java.lang.String; the exceptions are AutoCommit (boolean), TransactionIsolation (int)
		// and TypeMap (java.util.Map).
		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[16];
		dAttributes[0] = new MBeanAttributeInfo("AutoCommit", "boolean", "Auto Commit", true, false, false);
		dAttributes[1] = new MBeanAttributeInfo("Catalog", "java.lang.String", "Catalog", true, false, false);
		dAttributes[2] = new MBeanAttributeInfo("PersistenceConnectionSupplier", "java.lang.String",
				"Persistence connection supplier", true, false, false);
		dAttributes[3] = new MBeanAttributeInfo("DeadlockRetryNo", "java.lang.String", "Deadlock Retry No", true,
				false, false);
		dAttributes[4] = new MBeanAttributeInfo("DriverName", "java.lang.String", "Driver name", true, false, false);
		dAttributes[5] = new MBeanAttributeInfo("DriverVersion", "java.lang.String", "Driver Version", true, false,
				false);
		dAttributes[6] = new MBeanAttributeInfo("Holdability", "java.lang.String", "Holdability", true, false, false);
		dAttributes[7] = new MBeanAttributeInfo("JndiName", "java.lang.String", "Jndi Name", true, false, false);
		dAttributes[8] = new MBeanAttributeInfo("LockingPolicy", "java.lang.String", "Locking Policy", true, false,
				false);
		dAttributes[9] = new MBeanAttributeInfo("LockTimeout", "java.lang.String", "Lock Timeout", true, false, false);
		dAttributes[10] = new MBeanAttributeInfo("ProductName", "java.lang.String", "Product Name", true, false, false);
		dAttributes[11] = new MBeanAttributeInfo("ProductVersion", "java.lang.String", "Product Version", true, false,
				false);
		dAttributes[12] = new MBeanAttributeInfo("TransactionIsolation", "int", "Transaction Isolation", true, false,
				false);
		dAttributes[13] = new MBeanAttributeInfo("TypeMap", "java.util.Map", "Type Map", true, false, false);
		dAttributes[14] = new MBeanAttributeInfo("URL", "java.lang.String", "URL", true, false, false);
		dAttributes[15] = new MBeanAttributeInfo("UserName", "java.lang.String", "UserName", true, false, false);
		return dAttributes;
	}
}
