package com.brivelio.ta.jmx.mbeans;

import java.util.Map;

/**
 * Management interface for the configuration information.
 *
 */
public interface ConfigurationInfoMBean {

	/** The Name of the mbean to register for Configuration Info */
	public static final String CONFIG_INFO_MBEAN_NAME = "com.brivelio.ta.config:ConfigurationInfo=ConfigurationInfo";

	/**
	 * Method to obtain a String Value for key specified in the category
	 * configuration to obtain the property. Automatically formats to a String
	 * if the property is another type.
	 * 
	 * @param category
	 *            Category Name
	 * @param key
	 *            Application Key
	 * @return String value of Property Value found
	 */
	public String getApplicationProperty(String category, String key);

	/**
	 * Method to return a map of property values that identify the Application
	 * Properties for all Application Categories. The key contains
	 * the fully qualified key value for the application category and key
	 * identifying the property. For example, category1.dateformat.
	 * 
	 * @return Map of String as returned by
	 *         getApplicationPropertiesForCategory() for each defined Category
	 */
	public Map getApplicationProperties();

	/**
	 * Method to return a map of property values that identify the Application
	 * Properties for a specific Application Category. The key of the map is
	 * the key for the property only.
	 * 
	 * @param category
	 *            String containing the category for which the properties are to
	 *            be searched
	 * @return Map of String
	 */
	public Map getApplicationPropertiesForCategory(String category);

	/**
	 * List all the configured services.
	 * 
	 * @return String containing a formated list of service identifiers.
	 */
	public String listConfiguredServices();

	/**
	 * The location of the JAAS Security configuration file
	 *
	 */
	public String getJAASConfigFileLocation();

	/**
	 * Logs all information about the fully qualified application property
	 * names.
	 */
	public void logConfigurationInfo();

}
