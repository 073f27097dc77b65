/*
 * Supplies the JMX metadata for WebsphereServerConfig: no constructors, and four read-only
 * operations that each take the same four String parameters and return a String. The operation
 * names and parameter order here must agree with the dispatch and casts in
 * WebsphereServerConfig.invokeInternal. JMX clients build their calls from this description, and
 * invokeInternal interprets them by position.
 */
package com.brivelio.ta.jmx.mbeans;

import javax.management.MBeanConstructorInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

public class WebsphereServerConfigMBeanDescription extends TaMBeanDescription {

	@Override
	protected MBeanConstructorInfo[] getConstructorInfo(Class theClass, String constructorDescription) {
		// An empty array means JMX clients are offered no constructor to invoke.
		return new MBeanConstructorInfo[0];
	}
	
	@Override
	protected MBeanOperationInfo[] getOperationInfo()
	{
		MBeanOperationInfo[] dOperations = new MBeanOperationInfo[4];
		// One array is shared by all four operations, so editing a parameter here changes every
		// signature at once. Its order (host, port, username, password) is the order
		// invokeInternal reads params.
		MBeanParameterInfo[] params = new MBeanParameterInfo[4];
						
		params[0] = new MBeanParameterInfo( "Host", 
				"java.lang.String",
				"Hostname of WAS Server (Default localhost)");
		
		// The defaults named in these descriptions are text only; nothing in this class applies
		// them.
		params[1] = new MBeanParameterInfo( "Port", 
				"java.lang.String",
				"Admin Port number of WAS Server (Default 8879)" );

		params[2] = new MBeanParameterInfo( "Username", 
				"java.lang.String",
				"Username for logging into the WAS Server" );

		params[3] = new MBeanParameterInfo( "Password", 
				"java.lang.String",
				"Password for logging into WAS Server" );

		// INFO marks the operation as information-returning for JMX tools, matching that each one
		// only reports configuration.
		dOperations[0] = new MBeanOperationInfo("readServerConfig",
		           	"Reads and Displays all the Websphere Server Configuration",
		           	params,
		           	"java.lang.String",
		           	MBeanOperationInfo.INFO );

		dOperations[1] = new MBeanOperationInfo("getConfiguredCellsNodesServers",
               	"Displays the Configuration for Webpshere Cells,Nodes and Servers",
               	params,
               	"java.lang.String",
               	MBeanOperationInfo.INFO );

		 dOperations[2] = new MBeanOperationInfo("listInstalledApplications",
               	"Lists all the Installed Applications and their config values",
               	params,
               	"java.lang.String",
               	MBeanOperationInfo.INFO );

		dOperations[3] = new MBeanOperationInfo("listRunningServers",
               	"List all the Running Websphere Servers",
               	params,
               	"java.lang.String",
               	MBeanOperationInfo.INFO );

		
		return dOperations;
	}	

}
