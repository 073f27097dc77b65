/*
 * Describes the JMX metadata for the Service2 MBean: one constructor that takes an AxisService,
 * four read-only attributes and five parameterless operations that return strings. Service2 builds
 * its MBeanInfo by passing its class and description to the inherited builder on a new instance,
 * which calls these overrides.
 */
package com.brivelio.ta.jmx.mbeans;

import java.lang.reflect.Constructor;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

public class Service2MBeanDescription extends TaMBeanDescription {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brivelio.ta.jmx.mbeans.TaMBeanDescription#getConstructorInfo(java.
	 * lang.Class, java.lang.String)
	 */
	@Override
	protected MBeanConstructorInfo[] getConstructorInfo(Class theClass,
			String constructorDescription) {

		MBeanConstructorInfo[] dConstructors = new MBeanConstructorInfo[1];
		// Service2 declares exactly one public constructor, so index 0 is the AxisService
		// constructor. A class with no public constructor would throw
		// ArrayIndexOutOfBoundsException here.
		Constructor[] constructors = theClass.getConstructors();

		MBeanParameterInfo[] cparams = new MBeanParameterInfo[1];
		cparams[0] = new MBeanParameterInfo("service",
				"org.apache.axis2.description.AxisService",
				"The AxisService Object");

		dConstructors[0] = new MBeanConstructorInfo(constructors[0].getName(),
				constructorDescription, cparams);

		return dConstructors;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brivelio.ta.jmx.mbeans.TaMBeanDescription#getAttributeInfo()
	 */
	@Override
	protected MBeanAttributeInfo[] getAttributeInfo() {

		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[4];

		// The last flag marks this as an "is" getter, matching isActive(). None of the attributes
		// is writable, which agrees with Service2 rejecting every set request.
		dAttributes[0] = new MBeanAttributeInfo("Active", "boolean",
				"Activation state of web service", true, false, true);

		dAttributes[1] = new MBeanAttributeInfo(
				"IncludedXsd",
				"java.util.List",
				"Lists all Schemas that are included or imported in main Schema for web service",
				true, false, false);

		dAttributes[2] = new MBeanAttributeInfo("WSDL", "java.net.URL", "Link to WSDL document for web service",
				true, false, false);

		dAttributes[3] = new MBeanAttributeInfo("XSD", "java.net.URL", "Link to main Schema for web service",
				true, false, false);

		return dAttributes;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brivelio.ta.jmx.mbeans.TaMBeanDescription#getOperationInfo()
	 */
	@Override
	protected MBeanOperationInfo[] getOperationInfo() {

		// A null signature means no parameters. activate and deactivate are ACTION because they
		// start or stop the service, while the other three only report.
		MBeanOperationInfo[] dOperations = new MBeanOperationInfo[5];

		dOperations[0] = new MBeanOperationInfo(
				"listEndpoints",
				"Lists all Endpoints for web service",
				null,
				"java.lang.String",
				MBeanOperationInfo.INFO);

		dOperations[1] = new MBeanOperationInfo(
				"listOperations",
				"Lists all Operations for web service",
				null,
				"java.lang.String",
				MBeanOperationInfo.INFO);

		dOperations[2] = new MBeanOperationInfo(
				"activate",
				"Activate web service",
				null,
				"java.lang.String",
				MBeanOperationInfo.ACTION);

		dOperations[3] = new MBeanOperationInfo(
				"deactivate",
				"Deactivate web service",
				null,
				"java.lang.String",
				MBeanOperationInfo.ACTION);

		dOperations[4] = new MBeanOperationInfo(
				"isHealthy",
				"this method returns the stats and an isHealthy boolean in JSON format",
				null,
				"java.lang.String",
				MBeanOperationInfo.INFO);


		return dOperations;
	}

}
