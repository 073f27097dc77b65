/*
 * Declares the management interface Services2Info implements: read-only counts, service ObjectName
 * lists, transport and repository details, and parameterless operations that return formatted
 * listings or a JSON health string.
 */
package com.brivelio.ta.jmx.mbeans;

import java.net.URL;
import java.util.List;

import javax.management.ObjectName;

public interface Services2InfoMBean
{
	/**
	 * The ObjectName string under which this MBean is registered.
	 */
	public static final String SERVICES2_INFO_MBEAN_NAME = "com.brivelio.ta.services2.main:type=Services2Info";
	
	public int getNumberOfAvailableServices();
	
	public int getNumberOfFaultyServices();
	
	public int getNumberOfActiveServices();
	
	public List<ObjectName> getAvailableServices();
	
	public List<ObjectName> getActiveServices();
	
	public String getTransportsIn();
	
	public String getTransportsOut();
	
	public URL getRepository();
	
	public String getGloballyEngagedModules();

	public String listFaultyServices();
	
	public String listModules();
	
	public String listSystemDefinedPhases();
	
	public String listUserDefinedPhases();

	public String isHealthy();

}
