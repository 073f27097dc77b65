package com.brivelio.ta.jmx.mbeans;

/**
 * MBean to extract Websphere Server Config and Information.
 *
 */
public interface WebsphereServerConfigMBean {
	
	/** The MBean name used by the MBeanServer **/
	public static final String WAS_SERVER_CONFIG_MBEAN_NAME = "com.brivelio.ta.config:WebpshereServerConfig=WebsphereServerConfig";
	
	/**
     * Read and return all the Websphere Server configuration.
     * 
	 * @param host - hostname or IP address
	 * @param port - Admin port number
	 * @param user - username for connecting to Websphere
	 * @param password - password for connecting to Websphere
	 * @return the configuration, or an error message
	 */
	public String readServerConfig(String host, String port, String user, String password);

	/**
     * Read and return Websphere Deployment Manager Cell, Node and Server configuration.
     * 
	 * @param host - hostname or IP address
	 * @param port - Admin port number
	 * @param user - username for connecting to Websphere
	 * @param password - password for connecting to Websphere
	 * @return the configuration, or an error message
	 */
	public String getConfiguredCellsNodesServers(String host, String port, String user, String password);

	/**
     * Lists all the installed Applications and their config attributes.
     * 
	 * @param host - hostname or IP address
	 * @param port - Admin port number
	 * @param user - username for connecting to Websphere
	 * @param password - password for connecting to Websphere
	 * @return the installed applications, or an error message
	 */
	public String listInstalledApplications(String host, String port, String user, String password);

	/**
     * List the running websphere Servers within a cell.
     * 
	 * @param host - hostname or IP address
	 * @param port - Admin port number
	 * @param user - username for connecting to Websphere
	 * @param password - password for connecting to Websphere
	 * @return the running servers, or an error message
	 */
	public String listRunningServers(String host, String port, String user, String password);
	
}
