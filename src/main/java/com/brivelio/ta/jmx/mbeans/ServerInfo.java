/*
 * Exposes read-only details of the running JVM and its host through a dynamic MBean: OS
 * properties, host name and address, the environment map, thread and thread-group counts,
 * processor count and a thread tree dump. The getAttributeInternal and invokeInternal hooks match
 * attribute or operation names against fixed strings and call the public getters, and any attempt
 * to set an attribute is refused. The names and types they handle are described in
 * ServerInfoMBeanDescription. toLogFileString reuses the same getters to build a plain-text
 * report. The class holds no instance state, so each call reads fresh values, and every getter
 * logs its result at info level.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.util.HtmlFormatter;
import com.brivelio.ta.util.JavaUtils;
import com.brivelio.ta.util.LogFileFormatter;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.OSEnvironment;
import com.brivelio.ta.util.ObjectLogger;
import com.brivelio.ta.util.TextFormatter;

import java.net.InetAddress;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class ServerInfo extends TaDynamicMBean implements ServerInfoMBean, ObjectLogger {
	
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ServerInfo.class.getName()));
	private static final String MBEAN_DESC = "MBean to view server information.";
	
	
	public ServerInfo() {
		super();
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>ServerInfo()");
	}
	
	/**
	 * The attribute and operation lists come from ServerInfoMBeanDescription, so each name
	 * declared there must have a matching branch in getAttributeInternal or invokeInternal.
	 */
	protected MBeanInfo buildDynamicMBeanInfo() {
		return new ServerInfoMBeanDescription().buildDynamicMBeanInfo(
			getClass(),
			MBEAN_DESC,
			MBEAN_DESC);
	}
	
	protected Object getAttributeInternal(String attribute_name)
	throws AttributeNotFoundException, MBeanException, ReflectionException  {
		
		// Names are compared case-sensitively. A name that matches no branch falls through and
		// returns null instead of throwing.
		if (attribute_name.equals("ActiveThreadCount"))
			return getActiveThreadCount();
		if (attribute_name.equals("ActiveThreadGroupCount"))
			return getActiveThreadGroupCount();
		if (attribute_name.equals("AvailableProcessors"))
			return getAvailableProcessors();
		if (attribute_name.equals("HostAddress"))
			return getHostAddress();
		if (attribute_name.equals("HostName"))
			return getHostName();
		if (attribute_name.equals("OSArch"))
			return getOSArch();
		if (attribute_name.equals("OSEnvironment"))
			return getOSEnvironment();
		if (attribute_name.equals("OSName"))
			return getOSName();
		if (attribute_name.equals("OSVersion"))
			return getOSVersion();
		if (attribute_name.equals("WebsphereServerName"))
			return getWebsphereServerName();
		return null;
	}
	
	/**
	 * Every set request throws, which matches the descriptions marking all ten attributes as not
	 * writable.
	 */
	protected void setAttributeInternal(Attribute attribute)
	throws AttributeNotFoundException, InvalidAttributeValueException,
	MBeanException, ReflectionException {
		throw new AttributeNotFoundException(
			"No Attributes to set in " + getClass().getName());
	}
	
	protected Object invokeInternal(String operationName, Object[] params, String[] signature)
	throws MBeanException, ReflectionException {

		// Only listThreadDump is recognised, and params and signature are not read. Any other name
		// throws a ReflectionException wrapping a NoSuchMethodException.
		if (operationName.equals("listThreadDump"))
			return listThreadDump();

		throw new ReflectionException(new NoSuchMethodException(operationName), 
			"Cannot find the operation "+ operationName+ " in "+ getClass());
	}
	
	public String getOSVersion() {
		String osVersion = System.getProperty("os.version");
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>getOSVersion() : " + osVersion);
		return osVersion;
	}
	
	public String getOSName() {
		String osName = System.getProperty("os.name");
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>getOSName() : " + osName);
		return osName;
	}
	
	public String getOSArch() {
		String osArch = System.getProperty("os.arch");
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>getOSArch() : " + osArch);
		return osArch;
	}
	
	public String getHostName() {
		// The value stays "unknown" when the local host lookup throws. The error is logged rather
		// than rethrown, so a JMX read still returns a value.
		String hostName = "unknown";
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			LOGGER.error("Error getHostName()", e);
		}
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>getHostName() : " + hostName);
		return hostName;
	}
	
	public String getHostAddress() {
		// Uses the same fallback as getHostName: "unknown" when the lookup fails.
		String hostAddress = "unknown";
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			LOGGER.error("Error getHostAddress()", e);
		}
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>getHostAddress() : " + hostAddress);
		return hostAddress;
	}
	
	public Map getOSEnvironment() {
		Map osEnv = OSEnvironment.get();
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>getOSEnvironment() : " + osEnv);
		return osEnv;
	}
	
	public Integer getActiveThreadCount() {
		// The root group's activeCount covers the threads in all of its subgroups, so this is a
		// JVM-wide estimate.
		Integer activeThreadCount = new Integer(getRootThreadGroup().activeCount());
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>getActiveThreadCount() : " + activeThreadCount);
		return activeThreadCount;
	}
	
	public Integer getActiveThreadGroupCount() {
		Integer activeThreadGroupCount = new Integer(getRootThreadGroup().activeGroupCount());
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>getActiveThreadGroupCount() : " + activeThreadGroupCount);
		return activeThreadGroupCount;
	}
	
	public Integer getAvailableProcessors() {
		// The Runtime.availableProcessors() method is only available in Java 5 and above
		// dynamically call it
		Integer availProcessors = new Integer(-1);
		// The result stays -1 when JavaUtils.isCompatible(5) is false or the reflective call
		// throws. On a JVM that reports 4 processors, it returns 4.
		if (JavaUtils.isCompatible(5)) {
			try {
				java.lang.Runtime rt = java.lang.Runtime.getRuntime();
				java.lang.reflect.Method m = rt.getClass().getMethod("availableProcessors");
				// invoke boxes the primitive int result, so the cast to Integer holds.
				availProcessors = (Integer)m.invoke(rt);
			} catch (Exception e) {
				LOGGER.error("Operation failed: getAvailableProcessors()", e);
			}
		}
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>getAvailableProcessors() : " + availProcessors);
		return availProcessors;
	}
	
	public String getWebsphereServerName() {
		String wasServerName = LogUtils.getWebsphereServerName();
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>getWebsphereServerName() : " + wasServerName);
		return wasServerName;
	}
	
	/**
	 * The JMX operation renders the tree with HtmlFormatter, while toLogFileString renders the
	 * same tree with LogFileFormatter.
	 */
	public String listThreadDump() {
		return listThreadDump(HtmlFormatter.getInstance());
	}
	
	private String listThreadDump(TextFormatter textFormatter) {
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>listThreadDump(TextFormatter " + textFormatter + ")");
		StringBuffer sb = new StringBuffer();
		
		ThreadGroup root = getRootThreadGroup();
		// If the root reports 12 threads and 3 groups, the header shows "Total Threads: 11, Total
		// Thread Groups: 4".
		int activeThreads = root.activeCount() - 1;
		int activeGroups = root.activeGroupCount() + 1;
		
		textFormatter.appendBold(sb, "Total Threads: ");
		sb.append(activeThreads);
		textFormatter.appendBold(sb, ", Total Thread Groups: ");
		sb.append(activeGroups);
		sb.append(textFormatter.getBreakReturn());
		
		// The recursive walk starts at the root group, so the listing covers every group reachable
		// from it.
		sb.append(getThreadGroupInfo(root, textFormatter));
		
		return sb.toString();
	}
	
	public String toLogFileString(boolean dynamicDataOnly) {
		StringBuffer logFileString = new StringBuffer();
		String ls = TextUtils.LS;
		logFileString.append(ls+"ServerInfo");
		logFileString.append(ls+"**********");
		// When dynamicDataOnly is true, the report holds only the heading and the two thread
		// counts. OS, host, environment, dump and server-name lines are skipped.
		if (dynamicDataOnly == false) {
			logFileString.append(ls+"OSVersion: "+getOSVersion());
			logFileString.append(ls+"OSName: "+getOSName());
			logFileString.append(ls+"OSArch: "+getOSArch());
			logFileString.append(ls+"HostName/HostAddress: "+getHostName()+"/"+getHostAddress());
			logFileString.append(ls+"HostAddress: "+getHostAddress());
			
			logFileString.append(ls+"OSEnviroment ");
			logFileString.append(ls+"===========" + ls);
			// TextUtils.appendMap writes the environment entries straight into this buffer.
			TextUtils.appendMap(getOSEnvironment(), logFileString);
			logFileString.append(ls);
		}
		
		logFileString.append(ls+"ActiveThreadCount: "+getActiveThreadCount());
		logFileString.append(ls+"ActiveThreadGroupCount: "+getActiveThreadGroupCount());
		
		//TODO: Would be ideal, to just view threads after id and group with new threads highlighted
		// need log file sequencing
		if (dynamicDataOnly == false) {
			// The thread dump text comes from LogFileFormatter here, not from the HTML formatter
			// used by the JMX operation.
			logFileString.append(ls+"ThreadDump: "+listThreadDump(LogFileFormatter.getInstance()));
			logFileString.append(ls+"===========" + ls);
			logFileString.append(ls+"Websphere Server Name: "+getWebsphereServerName());
		}
		
		return logFileString.toString();
	}
	
	private String getThreadGroupInfo(ThreadGroup group, TextFormatter textFormatter) {
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>getThreadGroupInfo(ThreadGroup group)");
		StringBuffer rc = new StringBuffer();
		// Each group opens with a break and a bold name. The block quote opened below is closed at
		// the end of this method, so nesting in the output follows nesting in the thread tree.
		rc.append(textFormatter.getBreakReturn());
		textFormatter.appendBold(rc, "Thread Group: " + group.getName());
		rc.append(" max priority: " + group.getMaxPriority() + ", demon: " + group.isDaemon());
		rc.append(textFormatter.getBlockQuote());

		// activeCount includes threads in subgroups, while enumerate with false fills only this
		// group's own threads from index 0, leaving the remaining slots null. For example, with 2
		// direct threads and 3 nested ones the array has 5 slots and the loop stops at index 2.
		Thread[] threads = new Thread[group.activeCount()];
		group.enumerate(threads, false);
		for (int i = 0; i < threads.length && threads[i] != null; i++) {
			textFormatter.appendHeader(rc, 
				"Thread: " + threads[i].getName(), 
				",priority:" + threads[i].getPriority() + ", demon:" + threads[i].isDaemon(),
				true);
		}
		
		// This sizing and null check work the same way for subgroups. Each direct child is visited
		// once, and the recursion reaches deeper levels.
		ThreadGroup[] groups = new ThreadGroup[group.activeGroupCount()];
		group.enumerate(groups, false);
		for (int i = 0; i < groups.length && groups[i] != null; i++) {
			rc.append(getThreadGroupInfo(groups[i], textFormatter));
		}
		
		// Closes the quote opened at the start of this group. Dropping it would leave every later
		// group nested inside this one.
		rc.append(textFormatter.getBlockQuoteEnd());
		return rc.toString();
	}
	
	/**
	 * Find the top level root thread group.
	 */
	static ThreadGroup getRootThreadGroup( ) {
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>getRootThreadGroup()");
		// The walk starts from the calling thread's group and climbs until getParent returns null,
		// which only the topmost group does.
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		ThreadGroup parent;
		while ( (parent = group.getParent()) != null ) {
			group = parent;
		}
		return group;
	}
}
