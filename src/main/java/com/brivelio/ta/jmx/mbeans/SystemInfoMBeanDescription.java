/*
 * Describes to JMX clients what a system-information MBean exposes: read-only String attributes
 * and five informational operations. The class overrides the getAttributeInfo and getOperationInfo
 * hooks of TaMBeanDescription and returns freshly built metadata arrays on each call. No state is
 * kept between calls. The names given here are the names a JMX client sees and sends back, so the
 * bean that implements them has to answer to exactly these names.
 */
package com.brivelio.ta.jmx.mbeans;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

public class SystemInfoMBeanDescription extends TaMBeanDescription
{
	/**
	 * Every entry is built with isReadable true, isWritable false and isIs false, so clients can
	 * read each attribute but never set it, and none is presented as a boolean "is" getter. All
	 * types are java.lang.String, so a client expects string values even for times, durations and
	 * locations.
	 */
	protected MBeanAttributeInfo[] getAttributeInfo()
	{
		// The array length must equal the number of filled slots. Adding a 23rd attribute without
		// raising 22 throws ArrayIndexOutOfBoundsException. Raising the length without filling the
		// new slot leaves a null entry in the returned array.
		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[22];
		dAttributes[0] = new MBeanAttributeInfo("AxisClassesLocation", "java.lang.String",
				"Apache Axis classes location", true, false, false);
				dAttributes[1] = new MBeanAttributeInfo("AxisVersion", "java.lang.String", "Apache Axis version.", true,
				false, false);
				dAttributes[2] = new MBeanAttributeInfo("CastorClassesLocation", "java.lang.String",
				"Castor classes location", true, false, false);
				dAttributes[3] = new MBeanAttributeInfo("CastorVersion", "java.lang.String", "Castor version.", true,
				false, false);
				dAttributes[4] = new MBeanAttributeInfo("DomClassesLocation", "java.lang.String", "DOM classes location",
				true, false, false);
				dAttributes[5] = new MBeanAttributeInfo("FrontOfficeClassesLocation", "java.lang.String",
				"Location of front office classes.", true, false, false);
				dAttributes[6] = new MBeanAttributeInfo("Log4jClassesLocation", "java.lang.String",
				"Log4j classes location.", true, false, false);
				dAttributes[7] = new MBeanAttributeInfo("PersistenceConnectionSupplier", "java.lang.String",
				"TA/minerva connection pooling being used.", true, false, false);
				dAttributes[8] = new MBeanAttributeInfo("SaxParserClassesLocation", "java.lang.String",
				"Location of Sax Parser classes.", true, false, false);
				dAttributes[9] = new MBeanAttributeInfo("TaApplicationConfigFile", "java.lang.String",
				"Application config file as configured via the "
				+ "-c<configfile> on the java command line param.", true, false, false);
				dAttributes[10] = new MBeanAttributeInfo("TaApplicationConfigFileLocation", "java.lang.String",
				"Application config file location as found by TA on startup", true, false, false);
				dAttributes[11] = new MBeanAttributeInfo("TaApplicationName", "java.lang.String",
				"Application name as defined via " + "com.brivelio.ta.application.Application class.", true, false,
						false);
						dAttributes[12] = new MBeanAttributeInfo("TaClassesLocation", "java.lang.String",
						"Location of Ta classes.", true, false, false);
						dAttributes[13] = new MBeanAttributeInfo("TaEnv", "java.lang.String", "ta.env system property value.", true,
						false, false);
						dAttributes[14] = new MBeanAttributeInfo("TaHome", "java.lang.String", "ta.home system property value.", true,
						false, false);
						dAttributes[15] = new MBeanAttributeInfo("TaLogDir", "java.lang.String",
						"Value for user.dir as likely location of ta log files as per log4j configuration.", true, false,
						false);
						dAttributes[16] = new MBeanAttributeInfo("WebsphereServerName", "java.lang.String",
						"Websphere Server Name", true, false, false);
						dAttributes[17] = new MBeanAttributeInfo("TaStartTime", "java.lang.String",
						"Time TA started.", true, false, false);
						dAttributes[18] = new MBeanAttributeInfo("TaUpTime", "java.lang.String",
						"How long TA running.", true, false, false);
						dAttributes[19] = new MBeanAttributeInfo("TaVersion", "java.lang.String",
						"Version of BRIVELIO TA, the software platform on which BRIVELIO' applications run.", true, false,
						false);
						dAttributes[20] = new MBeanAttributeInfo("XercesClassesLocation", "java.lang.String",
						"Xerces classes location.", true, false, false);
								dAttributes[21] = new MBeanAttributeInfo("XercesVersion", "java.lang.String", "Xerces version.", true,
								false, false);




								return dAttributes;
	}

	/**
	 * Every operation is declared with MBeanOperationInfo.INFO impact, marking it as read-only to
	 * clients. Every operation returns java.lang.String.
	 */
	protected MBeanOperationInfo[] getOperationInfo()
	{
		MBeanOperationInfo[] dOperations = new MBeanOperationInfo[5];

		// Each parameter array here holds one entry, so each operation that uses one takes exactly
		// one argument.
		MBeanParameterInfo[] params = new MBeanParameterInfo[1];
		params[0] = new MBeanParameterInfo("className", "java.lang.String", "Class Name");
		dOperations[0] =
			new MBeanOperationInfo("findClassLocation",
			"Given a fully qualified class name, returns class location on classpath. The class must be on classpath.",
					params, "java.lang.String", MBeanOperationInfo.INFO);

		MBeanParameterInfo[] paramspi = new MBeanParameterInfo[1];
		paramspi[0] = new MBeanParameterInfo("pkgName", "java.lang.String", "Package Name");
		dOperations[1] =
			new MBeanOperationInfo("displayPackageInfo", "Display the java.lang.Package info for the pkgName.",
					paramspi, "java.lang.String", MBeanOperationInfo.INFO);
		// The paramspi array is reused, so displayInfoForClass is described with the same single
		// String parameter named "pkgName" as displayPackageInfo.
		dOperations[2] =
			new MBeanOperationInfo("displayInfoForClass",
					"Display the ClassLoader, ProtectionDomain and Package information for the specified class.",
					paramspi,
					"java.lang.String",
					MBeanOperationInfo.INFO);

		// A null signature has the same effect as an empty parameter array, so clients see
		// listLoggedInUsers as taking no arguments.
		dOperations[3] =
			new MBeanOperationInfo("listLoggedInUsers",
"Returns html table showing all logged in users, including user ID, session ID and creation time for users session.", null, "java.lang.String", MBeanOperationInfo.INFO);

		MBeanParameterInfo[] paramstv = new MBeanParameterInfo[1];

		// "int" is the primitive type name. A JMX client therefore passes the class id as an
		// Integer argument with the signature entry "int".
		paramstv[0] = new MBeanParameterInfo("classId", "int", "Class Id");
		dOperations[4] =
			new MBeanOperationInfo("showBOTemplatesVersion",
				"Returns the BO templates version of the BusinessEntity represented by 'classId'.",
					paramstv,
					"java.lang.String",
					MBeanOperationInfo.INFO);

		return dOperations;
	}
}
