/*
 * Supplies the JMX metadata for JavaInfo: ten read-only attributes and four ACTION operations. The
 * names here must match the strings that JavaInfo.getAttributeInternal and invokeInternal compare
 * against, or calls fall through there. The type strings name the Java types those getters and
 * operations use.
 */
package com.brivelio.ta.jmx.mbeans;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

/**
 * Contains the Java info MBean descriptions. Bean info we use to generate a description for JMX.
 * 
 */
public class JavaInfoMBeanDescription extends TaMBeanDescription {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected MBeanAttributeInfo[] getAttributeInfo() {
		// Add your attributes here
		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[10];
		// Every attribute from index 0 to 9 is readable only. None is writable, which matches
		// JavaInfo.setAttributeInternal always throwing.
		dAttributes[0] = new MBeanAttributeInfo("JavaClassPath", "java.util.Map", "Map of Java classPath entries",
				true, // isReadable
				false, // isWritable
				false); // isIs
		dAttributes[1] = new MBeanAttributeInfo("JavaSystemClassesLocation", "java.lang.String",
				"Java system classes location value.", true, // isReadable
				false, // isWritable
				false); // isIs
		dAttributes[2] = new MBeanAttributeInfo("JavaSystemProperties", "java.util.Map",
				"Map of Java system properties", true, // isReadable
				false, // isWritable
				false); // isIs
		dAttributes[3] = new MBeanAttributeInfo("JavaUserDir", "java.lang.String", "Java user.dir property value.",
				true, // isReadable
				false, // isWritable
				false); // isIs
		dAttributes[4] = new MBeanAttributeInfo("JavaVendor", "java.lang.String", "Java vendor.",
				true, // isReadable
				false, // isWritable
				false); // isIs
		dAttributes[5] = new MBeanAttributeInfo("JavaVersion", "java.lang.String", "Java version.",
				true, // isReadable
				false, // isWritable
				false); // isIs
		dAttributes[6] = new MBeanAttributeInfo("JavaVMName", "java.lang.String", "Java VM name.",
				true, // isReadable
				false, // isWritable
				false); // isIs
		dAttributes[7] = new MBeanAttributeInfo("JavaVMVendor", "java.lang.String", "Java Vm Vendor.",
				true, // isReadable
				false, // isWritable
				false); // isIs
		dAttributes[8] = new MBeanAttributeInfo("JavaVMVersion", "java.lang.String", "Java VM version.",
				true, // isReadable
				false, // isWritable
				false); // isIs
		// It is declared as a plain java.util.Map; JavaInfo returns Map<Thread, String>, and the
		// generic arguments are not carried in the type name.
		dAttributes[9] = new MBeanAttributeInfo("AllStackTraces", "java.util.Map",
				"Map of stack traces for each of the VM threads.",
				true, // isReadable
				false, // isWritable
				false); // isIs
		return dAttributes;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected MBeanOperationInfo[] getOperationInfo() {
		// Add your operations here
		MBeanOperationInfo[] dOperations = new MBeanOperationInfo[4];
		// A null signature means no parameters; "void" and ACTION impact mark an operation that
		// acts and returns nothing.
		dOperations[0] = new MBeanOperationInfo("runFinalization",
				"Hint to the JVM to run any pending object finailizations.", null, "void", MBeanOperationInfo.ACTION);
		// One parameter array serves both trace operations below, so changing it changes both
		// signatures.
		MBeanParameterInfo[] params = new MBeanParameterInfo[1];
		// "java.lang.Boolean" matches the (Boolean) cast that JavaInfo.invokeInternal applies to
		// params[0].
		params[0] = new MBeanParameterInfo("flag", "java.lang.Boolean",
				"Boolean flag to pass into runtime method");
		dOperations[1] = new MBeanOperationInfo("traceInstructions",
				"Enable or disable tracing instructions the Runtime level.", params, "void", MBeanOperationInfo.ACTION);
		dOperations[2] = new MBeanOperationInfo("traceMethodCalls",
				"Enable or disable tracing method calls at the Runtime level.", params, "void",
				MBeanOperationInfo.ACTION);
		// This fills the fourth and last slot; adding an operation means enlarging the array
		// first.
		dOperations[3] = new MBeanOperationInfo("runGarbageCollector",
				"Hint to the JVM to run the garbage collector.", null, "void", MBeanOperationInfo.ACTION);
		return dOperations;
	}
}
