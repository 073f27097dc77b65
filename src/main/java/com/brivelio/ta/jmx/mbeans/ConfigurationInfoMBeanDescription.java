/*
 * Describes for JMX what ConfigurationInfo exposes: two read-only attributes and five operations,
 * each built as an MBeanAttributeInfo or MBeanOperationInfo array. ConfigurationInfo creates this
 * class in its buildDynamicMBeanInfo and passes it its own class and descriptions.
 */
package com.brivelio.ta.jmx.mbeans;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

public class ConfigurationInfoMBeanDescription extends TaMBeanDescription {

	// Attributes of the MBean
	private static final String APPLICATIONPROPERTIES = "ApplicationProperties";

	/**
	 * These names must equal the strings that ConfigurationInfo.getAttributeInternal compares; an
	 * attribute it does not recognise is read as null.
	 */
	private static final String JAASCONFIGFILELOCATION = "JAASConfigFileLocation";

	@Override
	protected MBeanAttributeInfo[] getAttributeInfo() {
		// create all the JMX objects to describe the dynamic Object
		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[2];

		// Note that all attributes are set to NON writable through these
		// descriptions
		dAttributes[0] = new MBeanAttributeInfo(APPLICATIONPROPERTIES,
				"java.lang.String", "All Properties defined in Application Categories",
				true, false, false);
		// The three flags are readable, not writable, not an is-getter, matching
		// setAttributeInternal, which rejects every write.
		dAttributes[1] = new MBeanAttributeInfo(JAASCONFIGFILELOCATION,
				"java.lang.String", "Location of the JAAS Security Config File", true,
				false, false);
		return dAttributes;
	}

	@Override
	protected MBeanOperationInfo[] getOperationInfo() {
		// create all the JMX objects to describe the dynamic Object
		MBeanOperationInfo[] dOperations = new MBeanOperationInfo[5];

		// Operation names must match the strings in ConfigurationInfo.invokeInternal exactly; any
		// other name makes it throw a ReflectionException.
		dOperations[0] = new MBeanOperationInfo("listConfiguredServices",
				"Lists all Services defined in Configuration XML", null,
				"java.lang.String", MBeanOperationInfo.ACTION);

		// Operation with param
		MBeanParameterInfo[] params = new MBeanParameterInfo[2];
		// Order matters: invokeInternal casts params[0] to the category and params[1] to the key.
		params[0] = new MBeanParameterInfo("category", "java.lang.String",
				"the category");
		params[1] = new MBeanParameterInfo("key", "java.lang.String", "the key");
		dOperations[1] = new MBeanOperationInfo("getApplicationProperty",
				"Get a Configured Application Property", params, "java.util.Map",
				MBeanOperationInfo.ACTION);

		// Operation with param
		MBeanParameterInfo[] params2 = new MBeanParameterInfo[1];
		// invokeInternal passes this single argument, params[0], as the category.
		params2[0] = new MBeanParameterInfo("key", "java.lang.String", "the key");
		dOperations[2] = new MBeanOperationInfo(
				"getApplicationPropertiesForCategory",
				"Get All Configured Application Property Defined on the Category",
				params2, "java.lang.String", MBeanOperationInfo.ACTION);

		// Declared void because invokeInternal runs logConfigurationInfo and returns null.
		dOperations[3] = new MBeanOperationInfo("logConfigurationInfo",
				"Log all Configuration Information", null, "void",
				MBeanOperationInfo.INFO);

		dOperations[4] = new MBeanOperationInfo("getJAASConfigFileLocation",
				"Obtain the location of the JAAS Config File", null, "java.lang.String",
				MBeanOperationInfo.INFO);

		return dOperations;
	}

}
