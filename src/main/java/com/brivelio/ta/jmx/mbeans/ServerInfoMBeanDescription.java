/*
 * Supplies ServerInfo's JMX metadata: ten read-only attributes and one operation, returned by the
 * overridden getAttributeInfo and getOperationInfo. ServerInfo passes its class and description
 * text to buildDynamicMBeanInfo on a new instance. Each attribute name and type must match what
 * ServerInfo.getAttributeInternal dispatches and returns, since an unmatched name is answered with
 * null.
 */
package com.brivelio.ta.jmx.mbeans;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;

public class ServerInfoMBeanDescription extends TaMBeanDescription {
	protected MBeanAttributeInfo[] getAttributeInfo() {
		// The array length must equal the number of filled slots, because an extra slot would
		// leave a null entry. Every entry is readable, not writable and not an is-getter.
		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[10];

		dAttributes[0] = new MBeanAttributeInfo(
			"ActiveThreadCount",
			"java.lang.Integer",
			"Active thread count",
			true,
			false,
			false
		);
		dAttributes[1] = new MBeanAttributeInfo(
			"ActiveThreadGroupCount",
			"java.lang.Integer",
			"Count of active thread groups.",
			true,
			false,
			false
		);
		dAttributes[2] = new MBeanAttributeInfo(
			"AvailableProcessors",
			"java.lang.Integer",
			"Amount of processors available",
			true,
			false,
			false
		);
		dAttributes[3] = new MBeanAttributeInfo(
			"HostAddress",
			"java.lang.String",
			"Host Address",
			true,
			false,
			false
		);
		dAttributes[4] = new MBeanAttributeInfo(
			"HostName",
			"java.lang.String",
			"Host Name",
			true,
			false,
			false
		);
		dAttributes[5] = new MBeanAttributeInfo(
			"OSArch",
			"java.lang.String",
			"OS platform",
			true,
			false,
			false
		);
		dAttributes[6] = new MBeanAttributeInfo(
			"OSEnvironment",
			"java.util.Map",
			"OS Environment",
			true,
			false,
			false
		);
		dAttributes[7] = new MBeanAttributeInfo(
			"OSName",
			"java.lang.String",
			"OS Name",
			true,
			false,
			false
		);
		dAttributes[8] = new MBeanAttributeInfo(
			"OSVersion",
			"java.lang.String",
			"OS Version",
			true,
			false,
			false
		);
		dAttributes[9] = new MBeanAttributeInfo(
			"WebsphereServerName",
			"java.lang.String",
			"Name of Websphere Server",
			true,
			false,
			false
		);

		return dAttributes;
	}

	protected MBeanOperationInfo[] getOperationInfo() {
		MBeanOperationInfo[] dOperations = new MBeanOperationInfo[1];

		// A null signature means the operation takes no parameters. INFO marks it as returning
		// information without changing state.
		dOperations[0] = new MBeanOperationInfo(
			"listThreadDump",
			"Return a listing of the active threads and thread groups.",
			null, "java.lang.String", MBeanOperationInfo.INFO);
		return dOperations;
	}
}
