/*
 * Holds the ObjectName under which JBossServerConfig is registered; it declares no operations.
 */
package com.brivelio.ta.jmx.mbeans;

public interface JBossServerConfigMBean {
	
	public static final String JBOSS_SERVER_CONFIG_MBEAN_NAME =  "com.brivelio.ta.system:type=JBossServer";	
}
