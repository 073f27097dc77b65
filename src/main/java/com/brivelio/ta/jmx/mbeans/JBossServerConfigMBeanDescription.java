/*
 * Describes JBossServerConfig to JMX as six read-only string attributes and no constructors.
 */
package com.brivelio.ta.jmx.mbeans;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;

public class JBossServerConfigMBeanDescription extends TaMBeanDescription {

	public static final String LAUNCH_TYPE_DOMAIN = "DOMAIN";
	public static final String LAUNCH_TYPE_STANDALONE = "STANDALONE ";
	
	@Override
	protected MBeanConstructorInfo[] getConstructorInfo(Class theClass, String constructorDescription) {
		// An empty array advertises no constructors to JMX clients.
		return new MBeanConstructorInfo[0];
	}
	
	@Override
	protected MBeanAttributeInfo[] getAttributeInfo() {
		
		// Each attribute is readable, not writable and not an is-getter. Its name is passed
		// verbatim to the server management MBean, so "launchType", for example, reads that
		// MBean's launchType attribute.
		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[6];
		dAttributes[0] = new MBeanAttributeInfo("productName", "java.lang.String", "Product Name", true, false, false);
		dAttributes[1] = new MBeanAttributeInfo("productVersion", "java.lang.String", "Product Version", true, false, false);
		dAttributes[2] = new MBeanAttributeInfo("releaseVersion", "java.lang.String", "Release Version", true, false, false);
		dAttributes[3] = new MBeanAttributeInfo("releaseCodename", "java.lang.String", "Release Codename", true, false, false);
		dAttributes[4] = new MBeanAttributeInfo("launchType", "java.lang.String", "Launch Type", true, false, false);
		dAttributes[5] = new MBeanAttributeInfo("serverGroup", "java.lang.String", "Server Group", true, false, false);
		
		return dAttributes;
	}
	
	
}
