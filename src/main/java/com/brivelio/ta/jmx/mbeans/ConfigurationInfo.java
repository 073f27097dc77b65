package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.security.SecurityUtils;
import com.brivelio.ta.util.HtmlFormatter;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ObjectLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Implementation class for MBean ConfigurationInfo. Exposes the current
 * System configuration of Application Properties, Services and the JAAS
 * configuration location.
 *
 */
public class ConfigurationInfo extends TaDynamicMBean implements
		ConfigurationInfoMBean, ObjectLogger {
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(ConfigurationInfo.class.getName()));

	/** All Events will be logged even if Logger has NOT been enabled */
	private static final Logger LOGGER_ALWAYS_LOG = Logger
			.getLogger(LogUtils.loggerNameAlwaysOn(ConfigurationInfo.class.getName()));

	// Attributes of the MBean
	private static final String APPLICATIONPROPERTIES = "ApplicationProperties";

	/**
	 * These attribute names must match those published in ConfigurationInfoMBeanDescription, or
	 * clients see attributes that return null.
	 */
	private static final String JAASCONFIGFILELOCATION = "JAASConfigFileLocation";

	private static final String CONSTRUCTOR_DESC = "ConfigurationInfo is a dymanic MBean implementation for the Configuration Info";

	private static final String BEAN_DESC = "Configuration Information";

	// Attributes used in the class
	private ApplicationPropertyReader propReader = ApplicationPropertyReader
			.getReader();

	/**
	 * Create a dynamic mbean implementation containing MBeanInfo with
	 * attributes, constructor, operations and notifications.
	 * 
	 * @return MBeanInfo associated with this MBean
	 */
	@Override
	protected MBeanInfo buildDynamicMBeanInfo() {
		return new ConfigurationInfoMBeanDescription().buildDynamicMBeanInfo(
				this.getClass(), BEAN_DESC, CONSTRUCTOR_DESC);
	}

	/**
	 * checks for attribute to invoke and allows the user to invoke it
	 * 
	 * @return the attribute value, or null if the attribute is unknown
	 * @param attribute_name
	 *            the name of the attribute
	 * @throws AttributeNotFoundException
	 *             as listed in MBean docs
	 * @throws MBeanException
	 *             as listed in MBean docs
	 */
	@Override
	protected Object getAttributeInternal(String attribute_name)
			throws AttributeNotFoundException, MBeanException, ReflectionException {

		// Names are compared case-sensitively, and a null name throws NullPointerException.
		if (attribute_name.equals(APPLICATIONPROPERTIES)) {
			return getApplicationProperties();
		}

		if (attribute_name.equals(JAASCONFIGFILELOCATION)) {
			return getJAASConfigFileLocation();
		}

		// An unknown attribute yields null rather than AttributeNotFoundException.
		return null;
	}

	/**
	 * No attribute is writable; always throws.
	 * 
	 * @param attribute
	 *            as listed in MBean docs
	 * @throws AttributeNotFoundException
	 *             as listed in MBean docs
	 * @throws InvalidAttributeValueException
	 *             as listed in MBean docs
	 * @throws MBeanException
	 *             as listed in MBean docs
	 */
	@Override
	protected void setAttributeInternal(Attribute attribute)
			throws AttributeNotFoundException, InvalidAttributeValueException,
			MBeanException, ReflectionException {
		String name = attribute.getName();
		@SuppressWarnings("unused")
		Object value = attribute.getValue();

		// Every write is rejected as not found, even for the readable attributes. The value is
		// read but never used.
		throw (new AttributeNotFoundException("Attribute " + name
				+ " not found in " + this.getClass().getName()));
	}

	/**
	 * allows user to invoke the operations stored in the MBean
	 * 
	 * @param operationName
	 *            the name of the operations
	 * @param params
	 *            as listed in MBean docs
	 * @param signature
	 *            as listed in MBean docs
	 * @return the operation's return value
	 * @throws MBeanException
	 *             as listed in MBean docs
	 * @throws ReflectionException
	 *             as listed in MBean docs
	 */
	@Override
	protected Object invokeInternal(String operationName, Object[] params,
			String[] signature) throws MBeanException, ReflectionException {
		// The operation names must match those in ConfigurationInfoMBeanDescription. Anything else
		// ends in the ReflectionException below.
		if (operationName.equals("listConfiguredServices")) {
			return listConfiguredServices();
		} else if (operationName.equals("getApplicationProperty")) {
			// params must hold at least two Strings, in the order category then key. Anything else
			// fails on the cast or the index.
			return getApplicationProperty((String) params[0],
					(String) params[1]);
		} else if (operationName.equals("getApplicationPropertiesForCategory")) {
			return getApplicationPropertiesForCategory((String) params[0]);
		} else if (operationName.equals("logConfigurationInfo")) {
			// Void operations return null to the MBean server.
			logConfigurationInfo();
			return null;
		} else if (operationName.equals("getJAASConfigFileLocation")) {
			return getJAASConfigFileLocation();
		}

		throw (new ReflectionException(new NoSuchMethodException(operationName),
				"Cannot find the operation " + operationName + " in "
						+ this.getClass()));

	}

	/**
	 * Method to obtain a String Value for key specified in the category
	 * configuration to obtain the property. Automatically formats to a String
	 * if the property is another type.
	 * 
	 * @param category
	 *            Category Name
	 * @param key
	 *            Application Key
	 * @return String value of Property Value found, or "null" if none
	 */
	@Override
	public String getApplicationProperty(String category, String key) {
		String returnString = null;
		Object valueObject = propReader.getProperty(category, key);
		if (valueObject != null) {
			returnString = valueObject.toString();
		} else {
			// An absent property is reported as the text "null", so a client cannot tell it apart
			// from a property whose value is the string "null".
			returnString = "null";
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getApplicationProperty(String category="
					+ category + ", String key=" + key + "), return = "
					+ returnString);
		}
		return returnString;
	}

	/**
	 * Method to return a map of property values that identify the Application
	 * Properties for all Application Categories. The key contains
	 * the fully qualified key value for the application category and key
	 * identifying the property. For example, category1.dateformat.
	 * 
	 * @return Map of String as returned by
	 *         getApplicationPropertiesForCategory() for each defined Category
	 */
	@Override
	public Map getApplicationProperties() {
		// A TreeMap keeps the combined keys sorted for display.
		TreeMap propertyValueMap = new TreeMap();
		String[] categories = propReader.getApplicationCategories();
		for (int i = 0; i < categories.length; i++) {
			Map propsForCat = getApplicationPropertiesForCategory(categories[i]);
			Iterator keys = propsForCat.keySet().iterator();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// Keys are "category.key", for example category "category1" and key "dateformat"
				// give "category1.dateformat". Names that join to the same text overwrite each
				// other, and the last category wins.
				propertyValueMap.put(categories[i] + "." + key, propsForCat
						.get(key));
			}
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getApplicationProperties(), return="
					+ propertyValueMap.toString());
		}
		return propertyValueMap;
	}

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
	@Override
	public Map getApplicationPropertiesForCategory(String category) {
		HashMap propertyValueMap = new HashMap();
		Object[] properties = propReader.getProperties(category);
		for (int j = 0; j < properties.length; j++) {
			// The lookup uses the key's toString, but the map keeps the original object.
			// getApplicationProperties casts these keys to String, so they must be Strings.
			String value = getApplicationProperty(category, properties[j]
					.toString());
			propertyValueMap.put(properties[j], value);
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(new StringBuilder()
					.append("<<getApplicationPropertiesForCategory(String category=")
					.append(category).append(")").append(", return=").append(
							propertyValueMap.toString()).toString());
		}
		return propertyValueMap;
	}

	/**
	 * Builds a log string of the properties of every application category.
	 * 
	 * @param dynamicDataOnly
	 *            if true, an empty string is returned.
	 */
	@Override
	public String toLogFileString(boolean dynamicDataOnly) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>toLogFileString()");
		}
		// When only dynamic data is requested, nothing is logged, because everything here comes
		// from configuration.
		if (dynamicDataOnly) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		final String ls = TextUtils.LS;

		sb.append(ls + "ConfigurationInfo");
		sb.append(ls + "*****************");

		String[] categories = propReader.getApplicationCategories();
		for (int i = 0; i < categories.length; i++) {
			// This produces, for example, "Category:  category1", with two spaces, followed by a
			// line of asterisks and that category's properties.
			sb.append(ls + ls + "Category: " + " " + categories[i]);
			sb.append(ls + "********" + ls);
			Map map = getApplicationPropertiesForCategory(categories[i]);
			TextUtils.appendMap(map, sb);
			sb.append("********");
		}
		return (sb.toString());
	}

	/**
	 * List all the configured services.
	 * 
	 * @return String containing a formated list of service identifiers.
	 */
	@Override
	public String listConfiguredServices() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>listConfiguredServices()");
		}
		// The service list is built with the HTML formatter, so the string comes back formatted by
		// it.
		return ServicesInfo.listConfiguredServices(HtmlFormatter.getInstance());
	}

	/**
	 * The location of the JAAS Security configuration file
	 *
	 */
	@Override
	public String getJAASConfigFileLocation() {
		String jaasConfigFile = SecurityUtils.getJAASConfigLocation();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getJAASConfigFileLocation() : " + jaasConfigFile);
		}
		return jaasConfigFile;
	}

	/**
	 * Logs all information about the fully qualified application property
	 * names. This uses the Log4J Level INFO to log the information.
	 */
	@Override
	public void logConfigurationInfo() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>logConfigurationInfo()");
		}
		// This uses the always-on logger, so the dump is written even when this class's logger is
		// disabled.
		LOGGER_ALWAYS_LOG.info(TextUtils.LS + " MBEAN LOGGING INFORMATION "
				+ toLogFileString(false));
	}

}
