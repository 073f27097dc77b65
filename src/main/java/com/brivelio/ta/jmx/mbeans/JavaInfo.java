/*
 * Exposes facts about the running JVM over JMX, plus a few maintenance operations.
 * JavaInfoMBeanDescription supplies the metadata. getAttributeInternal and invokeInternal map the
 * incoming name strings onto the public getters and operations, so names must stay identical in
 * both classes. Most getters read one System property and log it at info level. toLogFileString
 * reuses the same getters to write a text snapshot. The class holds no instance state, only the
 * static logger and description.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.util.JavaUtils;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ObjectLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * 
 * Implementation of {@link JavaInfoMBean} interface, for use as a TA JMX MBean.
 * 
 */
public class JavaInfo extends TaDynamicMBean implements JavaInfoMBean, ObjectLogger {

	/**
	 * Log4j Logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(JavaInfo.class.getName()));
	/**
	 * MBean description.
	 */
	private static final String MBEAN_DESC = "MBean to expose info about Java runtime.";

	/**
	 * Constructor.
	 */
	public JavaInfo() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>JavaInfo()");
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	protected MBeanInfo buildDynamicMBeanInfo() {
		// A new description object and MBeanInfo are built on every call, and MBEAN_DESC is passed
		// as both the second and the third argument.
		return new JavaInfoMBeanDescription().buildDynamicMBeanInfo(this.getClass(), MBEAN_DESC, MBEAN_DESC);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	protected Object getAttributeInternal(String attribute_name) throws AttributeNotFoundException, MBeanException,
			ReflectionException {

		// Matching is exact and case-sensitive; a name that matches nothing falls through to a
		// null return rather than an exception, and a null name throws NullPointerException from
		// equals.
		if (attribute_name.equals("JavaClassPath"))
			return getJavaClassPath();
		if (attribute_name.equals("JavaSystemClassesLocation"))
			return getJavaSystemClassesLocation();
		if (attribute_name.equals("JavaSystemProperties"))
			return getJavaSystemProperties();
		if (attribute_name.equals("JavaSystemClassesLocation"))
			return getJavaSystemClassesLocation();
		if (attribute_name.equals("JavaUserDir"))
			return getJavaUserDir();
		if (attribute_name.equals("JavaVendor"))
			return getJavaVendor();
		if (attribute_name.equals("JavaVersion"))
			return getJavaVersion();
		if (attribute_name.equals("JavaVMName"))
			return getJavaVMName();
		if (attribute_name.equals("JavaVMVendor"))
			return getJavaVMVendor();
		if (attribute_name.equals("JavaVMVersion"))
			return getJavaVMVersion();
		if (attribute_name.equals("AllStackTraces"))
			return getAllStackTraces();
		return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	protected void setAttributeInternal(Attribute attribute) throws AttributeNotFoundException,
			InvalidAttributeValueException, MBeanException, ReflectionException {
		// Every set attempt fails, which matches the description marking all attributes
		// non-writable.
		throw new AttributeNotFoundException("No attributes to set in " + this.getClass().getName());
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@SuppressWarnings("boxing")
	protected Object invokeInternal(String operationName, Object[] params, String[] signature) throws MBeanException,
			ReflectionException {
		// These names must match those declared in JavaInfoMBeanDescription.getOperationInfo; the
		// signature array is never inspected.
		if (operationName.equals("runFinalization")) {
			runFinalization();
			return null;
		}
		if (operationName.equals("traceInstructions")) {
			// params must hold a Boolean at index 0: a null array throws NullPointerException, an
			// empty one ArrayIndexOutOfBoundsException, and another type ClassCastException; a
			// null element is passed through as null.
			traceInstructions((Boolean) params[0]);
			return null;
		}
		if (operationName.equals("traceMethodCalls")) {
			traceMethodCalls((Boolean) params[0]);
			return null;
		}
		if (operationName.equals("runGarbageCollector")) {
			runGarbageCollector();
			return null;
		}

		// Any operation name not matched above ends here, wrapped as a ReflectionException around
		// NoSuchMethodException.
		throw new ReflectionException(new NoSuchMethodException(operationName), "Cannot find the operation "
				+ operationName + " in " + this.getClass());
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public String getJavaVersion() {
		// System.getProperty returns null when the property is absent, and that null is returned
		// unchanged; the same holds for the other single-property getters.
		String javaVersion = System.getProperty("java.version");
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getJavaVersion() : " + javaVersion);
		}
		return javaVersion;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public String getJavaVMName() {

		String javaVMName = System.getProperty("java.vm.name");
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getJavaVMName() : " + javaVMName);
		}
		return javaVMName;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public String getJavaVMVersion() {

		String javaVMVersion = System.getProperty("java.vm.version");
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getJavaVMVersion() : " + javaVMVersion);
		}
		return javaVMVersion;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public String getJavaVMVendor() {

		String javaVMVendor = System.getProperty("java.vm.vendor");
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getJavaVMVendor() : " + javaVMVendor);
		}
		return javaVMVendor;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public String getJavaVendor() {

		String javaVendor = System.getProperty("java.vendor");
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getJavaVendor() : " + javaVendor);
		}
		return javaVendor;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public Map getJavaClassPath() {
		// This is the platform separator, for example ":" on Unix-like systems and ";" on Windows,
		// used to split the recorded classpath.
		String pathSep = System.getProperty("path.separator");

		// A HashMap keeps no classpath order, and a jar listed twice ends up as one key.
		Map map = new HashMap();
		// map each recorded classpath entry to its jar version
		StringTokenizer st = new StringTokenizer(JavaUtils.getRecordedClassPath(), pathSep);
		// StringTokenizer never returns empty tokens, so "a.jar::b.jar" yields two tokens; with
		// separator ":", "lib/x.jar" maps to its version, or to "?" when none is found.
		while (st.hasMoreTokens()) {
			String jarFile = st.nextToken();
			if (!(jarFile == null || jarFile.equals(""))) {
				String jarVersion = JavaUtils.getJarVersion(jarFile);
				if (jarVersion == null) {
					jarVersion = "?";
				}
				map.put(jarFile, jarVersion);
			}
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getJavaClassPath() : " + map);
		}
		return map;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public String getJavaUserDir() {
		String javaUserDir = System.getProperty("user.dir");
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getJavaUserDir() : " + javaUserDir);
		}
		return javaUserDir;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public Map getJavaSystemProperties() {
		// System.getProperties hands back the JVM's own Properties object, so the map returned
		// reflects the live system properties.
		Map systemProperties = System.getProperties();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getJavaSystemProperties() : " + systemProperties);
		}
		return systemProperties;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public String getJavaSystemClassesLocation() {
		// "unknown" stays as the result when the lookup below throws. A null location also ends up
		// here, because its toString throws NullPointerException, which the catch block takes.
		String javaSysClassesLocation = "unknown";
		try {
			// String.class is loaded with the runtime's core classes, so its location points at
			// where those classes come from.
			javaSysClassesLocation = LogUtils.getClassLocation(String.class).toString();
		}
		catch (Exception e) {
			LOGGER.error("Error getting java system classes location", e);
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getJavaSystemClassesLocation() : " + javaSysClassesLocation);
		}
		return javaSysClassesLocation;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public void traceMethodCalls(Boolean flag) {
		// The flag is only logged, and a null flag prints as "null".
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>traceMethodCalls(boolean flag= " + flag + ")");
		}
		// Runtime.traceMethodCalls was a no-op on HotSpot and is gone since Java 13; JVM tracing is set with -Xlog.
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public void traceInstructions(Boolean flag) {
		// As with traceMethodCalls, the flag is only logged.
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>traceInstructions(boolean flag= " + flag + ")");
		}
		// Runtime.traceInstructions was a no-op on HotSpot and is gone since Java 13; JVM tracing is set with -Xlog.
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@SuppressWarnings("boxing")
	public void runGarbageCollector() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>runGarbageCollector()");
		}

		// The default of 10 is used when the property is missing or not a valid long.
		long defaultValue = 10;
		long runValue = 0;
		IConfigurationManager config = Ta.getInstance().getApplication().getConfiguration();
		// The count is read from the TAMemoryPolicy section under the key
		// TimesToRunGarbageCollector.
		String value = config.getApplicationProperty("TAMemoryPolicy", "TimesToRunGarbageCollector");

		if (value != null) {
			try {
				runValue = Long.parseLong(value);

			}
			catch (NumberFormatException e) {

				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("Run garbage collector is using the default number of times to run: " + defaultValue);
				}

				runValue = defaultValue;
			}
		}
		else {
			runValue = defaultValue;
		}

		// "3" gives three gc requests, "abc" falls back to 10, and "0" or a negative value gives
		// none because the loop condition fails at once. Each gc call is only a request the JVM
		// may ignore.
		for (int i = 0; i < runValue; i++) {
			Runtime rt = Runtime.getRuntime();
			rt.gc();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public void runFinalization() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>runFinalization()");
		}
		// Blocks while the JVM makes a best effort to run finalizers of objects pending
		// finalization.
		Runtime.getRuntime().runFinalization();
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public String toLogFileString(boolean dynamicDataOnly) {
		// A dynamic-only dump gets nothing from this bean, only the empty string.
		if (dynamicDataOnly) {
			return "";
		}
		// Every line starts with the platform line separator from TextUtils.LS, so the block
		// begins on a fresh line.
		StringBuffer sb = new StringBuffer();
		String ls = TextUtils.LS;
		sb.append(ls + "JavaInfo");
		sb.append(ls + "********");
		// Each getter also writes its own info log line, so building this string produces those
		// log entries too.
		sb.append(ls + " JavaSystemClassesLocation: " + getJavaSystemClassesLocation());
		sb.append(ls + " JavaUserDir: " + getJavaUserDir());
		sb.append(ls + " JavaVendor: " + getJavaVendor());
		sb.append(ls + " JavaVersion: " + getJavaVersion());
		sb.append(ls + " JavaVMName: " + getJavaVMName());
		sb.append(ls + " JavaVMVendor: " + getJavaVMVendor());
		sb.append(ls + " JavaVMVersion: " + getJavaVMVersion());

		StringBuffer classpathInfo = new StringBuffer(ls + " JavaClassPath: ");

		// The header buffer is handed to TextUtils.appendMap together with the map, and whatever
		// it returns is appended to the output.
		sb.append(TextUtils.appendMap(getJavaClassPath(), classpathInfo));

		StringBuffer systemPathInfo = new StringBuffer(ls + " JavaSystemProperties: ");

		sb.append(TextUtils.appendMap(getJavaSystemProperties(), systemPathInfo));
		return sb.toString();
	}

	/**
	 * Gets all the stack traces for the JVM including daemon threads.
	 * 
	 * @return Map of stack traces, each rendered as a string.
	 */
	public Map<Thread, String> getAllStackTraces() {
		LOGGER.info(">>getAllStackTraces()");
		// This is a snapshot from Thread.getAllStackTraces; threads that start or end afterwards
		// are not reflected.
		Map<Thread, StackTraceElement[]> stackTracesMap = Thread.getAllStackTraces();
		Iterator<Thread> keyIterator = stackTracesMap.keySet().iterator();

		// The map is pre-sized to the snapshot so it holds one entry per thread.
		Map<Thread, String> threadMap = new HashMap<Thread, String>(stackTracesMap.size());
		while (keyIterator.hasNext()) {
			Thread threadKey = keyIterator.next();
			// Arrays.toString turns each frame array into a single string such as "[a, b]", or
			// "[]" when the thread has no frames.
			threadMap.put(threadKey, Arrays.toString(stackTracesMap.get(threadKey)));
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.debug("<<getAllStackTraces(), return = " + threadMap);
		}
		return threadMap;
	}
}
