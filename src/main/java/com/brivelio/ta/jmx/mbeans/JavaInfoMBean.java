package com.brivelio.ta.jmx.mbeans;

import java.util.Map;

/**
 * MBean to expose info about Java runtime.
 * 
 */
public interface JavaInfoMBean {

	/**
	 * JMX Name.
	 */
	public static final String JAVA_INFO_MBEAN_NAME = "com.brivelio.ta.system:type=JavaInfo";

	/**
	 * @return java version.
	 */
	public String getJavaVersion();

	/**
	 * @return java vm name.
	 */
	public String getJavaVMName();

	/**
	 * @return java vm version.
	 */
	public String getJavaVMVersion();

	/**
	 * @return java vm vendor.
	 */
	public String getJavaVMVendor();

	/**
	 * @return java vendor.
	 */
	public String getJavaVendor();

	/**
	 * @return Map of java classpath.
	 */
	public Map getJavaClassPath();

	/**
	 * @return java user dir.
	 */
	public String getJavaUserDir();

	/**
	 * @return Map of java system properties.
	 */
	public Map getJavaSystemProperties();

	/**
	 * @return java system classes location.
	 */
	public String getJavaSystemClassesLocation();

	/**
	 * Enable or disable tracing method calls at the runtime level.
	 * 
	 * @param flag
	 *            the Boolean flag to pass into the runtime method.
	 */
	public void traceMethodCalls(Boolean flag);

	/**
	 * Enable or disable tracing of instructions at the runtime level.
	 * 
	 * @param flag
	 *            the Boolean flag to pass into the runtime method.
	 */
	public void traceInstructions(Boolean flag);

	/**
	 * In theory this should run the garbage collector to free up memory.
	 */
	public void runGarbageCollector();

	/**
	 * In theory this should run post object finalization.
	 */
	public void runFinalization();

	/**
	 * Gets all the stack traces for the JVM including daemon threads.
	 * 
	 * @return Map of stack traces, each rendered as a string.
	 */
	public Map<Thread, String> getAllStackTraces();

}
