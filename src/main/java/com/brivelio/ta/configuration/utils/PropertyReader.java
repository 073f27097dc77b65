/*
 * Reads typed configuration values (boolean, int, long, string, string lists and TaEnum) on top of
 * one abstract raw lookup, getProperty, which subclasses supply. Each type has a pair of public
 * overloads: the one without a default passes throwException=true so a missing value raises
 * CFG_NO_VALUE_FOR_PROPERTY, and the one with a default passes false and falls back instead.
 * Numeric and boolean readers go through the private getString and then parse its text. Enum
 * readers either build a TaEnum from a suffixed family of properties or parse a domain id with
 * getInteger.
 */
package com.brivelio.ta.configuration.utils;

import com.brivelio.ta.application.ServiceAppHelper;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Subclasses implement only getProperty; getConfiguration is a lazily cached helper they can use
 * to reach the configuration service.
 */
public abstract class PropertyReader {
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(PropertyReader.class
			.getName()));

	/**
	 * Suffixes appended to a property name to form the companion keys read by getEnumInstance; for
	 * property "Mode" the keys are "Mode_FullId", "Mode_DomainId", "Mode_InstanceName" and
	 * "Mode_SubsetName".
	 */
	private static final String FULL_ID = "_FullId";

	private static final String DOMAIN_ID = "_DomainId";

	private static final String INSTANCE_NAME = "_InstanceName";

	private static final String SUBSET_NAME = "_SubsetName";
	
	/**
	 * Filled on the first getConfiguration call and reused afterwards.
	 */
	private IConfigurationManager configuration;

	public final boolean getBoolean(String categoryName, String propertyName)
			throws ConfigurationException {

		// The default false never reaches the caller here, because throwException=true raises on a
		// missing value instead.
		return getBoolean(categoryName, propertyName, false, true);
	}

	public final boolean getBoolean(String categoryName, String propertyName,
			boolean defaultValue) {

		return getBoolean(categoryName, propertyName, defaultValue, false);
	}

	private final boolean getBoolean(String categoryName, String propertyName,
			boolean defaultValue, boolean throwException)
			throws ConfigurationException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getBoolean(" + "String categoryName=" + categoryName
					+ ", " + "String propertyName=" + propertyName + ", "
					+ "boolean defaultValue=" + defaultValue + ", "
					+ "boolean throwException=" + throwException + ")");
		}
		boolean ret = false;
		String value = getString(categoryName, propertyName, String
				.valueOf(defaultValue), throwException);
		// Only "1", "true" or "yes" (case-insensitive for the words) give true; any other text,
		// such as "on" or "0", gives false rather than an error.
		if (value.equals("1") || value.equalsIgnoreCase("true")
				|| value.equalsIgnoreCase("yes")) {
			ret = true;
		} else {
			ret = false;
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getBoolean(), " + "return=" + ret + ")");
		}
		return ret;
	}

	public final int getInteger(String categoryName, String propertyName)
			throws ConfigurationException {

		// The 0 default is unused, since a missing value throws before parsing.
		return getInteger(categoryName, propertyName, 0, true);
	}

	public final int getInteger(String categoryName, String propertyName,
			int defaultValue) {

		return getInteger(categoryName, propertyName, defaultValue, false);
	}

	private final int getInteger(String categoryName, String propertyName,
			int defaultValue, boolean throwException)
			throws ConfigurationException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getInteger(" + "String categoryName=" + categoryName
					+ ", " + "String propertyName=" + propertyName + ", "
					+ "int defaultValue=" + defaultValue + ", "
					+ "boolean throwException=" + throwException + ")");
		}
		int valueAsInt = 0;
		// The default goes through the string path as text, so a missing property with default 5
		// becomes "5" and parses back to 5.
		String valueAsString = getString(categoryName, propertyName, String
				.valueOf(defaultValue), throwException);
		try {
			// A stored "12" gives 12, but "abc" or "12.0" is rejected, and that raises
			// CFG_CANNOT_CONVERT_VALUE even from the overload that takes a default; the default
			// covers only absence, not bad text.
			valueAsInt = (Integer.valueOf(valueAsString)).intValue();
		} catch (NumberFormatException nfe) {
			Object[] info = new Object[] {
					valueAsString, "Integer", propertyName, categoryName };
			LocalizedMessage lm = new LocalizedMessage(
					"CFG_CANNOT_CONVERT_VALUE", info);
			throw new ConfigurationException(lm);
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getInteger(), " + "return=" + valueAsInt + ")");
		}
		return valueAsInt;
	}

	public final long getLong(String categoryName, String propertyName)
			throws ConfigurationException {

		return getLong(categoryName, propertyName, 0, true);
	}

	public final long getLong(String categoryName, String propertyName,
			long defaultValue) {

		return getLong(categoryName, propertyName, defaultValue, false);
	}

	private final long getLong(String categoryName, String propertyName,
			long defaultValue, boolean throwException)
			throws ConfigurationException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getLong(" + "String categoryName=" + categoryName
					+ ", " + "String propertyName=" + propertyName + ", "
					+ "int defaultValue=" + defaultValue + ", "
					+ "boolean throwException=" + throwException + ")");
		}
		long valueAsLong = 0;
		String valueAsString = getString(categoryName, propertyName, String
				.valueOf(defaultValue), throwException);
		try {
			// Same conversion rule as getInteger, with long range, so "3000000000" parses here but
			// would fail in getInteger.
			valueAsLong = (Long.valueOf(valueAsString)).longValue();
		} catch (NumberFormatException nfe) {
			Object[] info = new Object[] {
					valueAsString, "Long", propertyName, categoryName };
			LocalizedMessage lm = new LocalizedMessage(
					"CFG_CANNOT_CONVERT_VALUE", info);
			throw new ConfigurationException(lm);
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getLong(), " + "return=" + valueAsLong + ")");
		}
		return valueAsLong;
	}

	public final String getString(String categoryName, String propertyName)
			throws ConfigurationException {

		return getString(categoryName, propertyName, null, true);
	}

	public final String getString(String categoryName, String propertyName,
			String defaultValue) {

		return getString(categoryName, propertyName, defaultValue, false);
	}

	private String getString(String categoryName, String propertyName,
			String defaultValue, boolean throwException)
			throws ConfigurationException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getString(" + "String categoryName=" + categoryName
					+ ", " + "String propertyName=" + propertyName + ","
					+ "throwException=" + throwException);
		}
		String returnedValueAsString = null;
		// A null from getProperty is the only signal of absence; an empty string counts as present
		// and is returned as is.
		Object value = getProperty(categoryName, propertyName);

		if (value == null) {
			if (throwException) {
				Object[] info = new Object[] {
						propertyName,
						categoryName };
				LocalizedMessage lm = new LocalizedMessage(
						"CFG_NO_VALUE_FOR_PROPERTY", info);
				throw new ConfigurationException(lm);
			}
			returnedValueAsString = defaultValue;
		} else {
			// Stored values must already be Strings; other object types fail this cast rather than
			// being converted.
			returnedValueAsString = (String) value;
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getString(), " + "return=" + returnedValueAsString + ")");
		}
		return returnedValueAsString;
	}

	
	public List<String> getStringList(String category, String property,
			List<String> defaultValue, boolean trimText, String delimeter) {
		List<String> result = null;
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getStringList(" + category + "," + property + "," + defaultValue
					+ "," + trimText + ")");
		}

		// The default list is turned into an array for getStrings, and the result is wrapped back
		// with Arrays.asList, so the returned list is fixed-size and cannot be added to.
		String[] values = getStrings(category, property,
				 (defaultValue != null ? defaultValue.toArray(new String[defaultValue.size()]) : null), trimText, delimeter);
		result = (values != null ? Arrays.asList(values) : null);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getStringList(String, String, String[], boolean) return value= "
					+ result);
		}
		return result;
	}

	private String[] getStrings(String category, String property,
			String[] defaultValue, boolean trimText, String delimeter) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getStrings(" + category + "," + property + ","
					+ defaultValue + "," + trimText + "," + delimeter + ")");
		}
		String[] values = defaultValue;
		Object theProperty = getProperty(category, property);

		if (theProperty != null) {
			// StringTokenizer drops empty tokens, so "a, b,,c" with delimiter "," yields "a", "
			// b", "c", which trimText turns into "a", "b", "c". Unlike getString, the raw value is
			// read through toString, so non-String values are accepted.
			StringTokenizer tokens = new StringTokenizer(theProperty.toString(), delimeter);
			// countTokens is taken before iterating, so the array is sized exactly for the loop
			// that fills it.
			values = new String[tokens.countTokens()];
			int i = 0;
			while (tokens.hasMoreTokens()) {

				String theValue = tokens.nextToken();
				if (trimText) {
					values[i++] = theValue.trim();
				} else {
					values[i++] = theValue;
				}
			}

		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getStrings(String, String, String[], boolean) return value= " + values);
		}
		return values;

	}
	
	
	@Deprecated
	public final TaEnum getEnumInstance(String categoryName, String propertyName)
			throws TaException {

		return getEnumInstance(categoryName, propertyName, null, true);
	}

	@Deprecated
	public final TaEnum getEnumInstance(String categoryName,
			String propertyName, TaEnum defaultValue) throws TaException {

		return getEnumInstance(categoryName, propertyName, defaultValue, false);
	}

	private final TaEnum getEnumInstance(String categoryName,
			String propertyName, TaEnum defaultValue, boolean throwException)
			throws TaException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getEnumInstance(" + "String categoryName="
					+ categoryName + ", " + "String propertyName="
					+ propertyName + ")");
		}

		TaEnum returnEnum = null;
		// Resolution order: if "<name>_DomainId" exists, the enum comes from that domain, refined
		// by a subset name first and then by an instance name. Only when no domain id exists is
		// "<name>_FullId" tried as a long id.
		String domainIdPropertyName = propertyName + DOMAIN_ID;
		// get the domain id, then do instance and subset on top of this
		Object domainIdAsObject = getProperty(categoryName, domainIdPropertyName);

		if (domainIdAsObject != null) {
			// The domain id text must be a valid integer; a NumberFormatException here is not
			// turned into a ConfigurationException.
			int domainIdInt = Integer.valueOf(domainIdAsObject.toString()).intValue();
			TaEnum domainEnum = Factory.createEnumDomainId(domainIdInt);

			// if subset name not null than return
			TaEnum subsetEnum = getSubset(categoryName, propertyName, domainEnum);

			// A subset lookup that returns non-null wins, and the instance name is then never
			// read.
			if (subsetEnum == null) {
				TaEnum instanceEnum = getInstance(categoryName, propertyName,
						domainEnum);
				if (instanceEnum != null) {
					returnEnum = instanceEnum;
				}
			} else {
				returnEnum = subsetEnum;
			}
		} else {
			String propertyFullId = propertyName + FULL_ID;
			Object fullIdObject = getProperty(categoryName, propertyFullId);
			if(fullIdObject!=null){
				long longValue = Long.valueOf(fullIdObject.toString()).longValue();
				returnEnum = Factory.createEnumFullId(longValue);
			}
			
		}

		// From the public overloads, throwException is true only when the default is null, so this
		// raises only when nothing resolved and the no-default overload was used.
		if ((returnEnum == null) && (throwException) && (defaultValue == null)) {
			Object[] info = new Object[] {
					propertyName,
					categoryName };
			LocalizedMessage lm = new LocalizedMessage(
					"CFG_NO_VALUE_FOR_PROPERTY", info);
			throw new ConfigurationException(lm);
		}

		if (returnEnum == null) {
			returnEnum = defaultValue;
		}

		return returnEnum;
	}

	private TaEnum getSubset(String categoryName, String propertyName,
			TaEnum domainEnum) {
		TaEnum returnEnum = null;
		String subsetPropertyName = propertyName + SUBSET_NAME;
		Object subsetAsObject = getProperty(categoryName, subsetPropertyName);
		if (subsetAsObject != null) {
			// When several enums share the subset name, only the first in the returned list is
			// used; an empty list falls back to the domain enum itself.
			List list = domainEnum.getSubset(subsetAsObject.toString());
			if (list.size() >= 1) {
				returnEnum = (TaEnum) list.get(0);

			} else {
				// return the domain as default in case of failure
				returnEnum = domainEnum;
			}
		}

		return returnEnum;
	}

	private TaEnum getInstance(String categoryName, String propertyName,
			TaEnum domainEnum) {
		TaEnum returnEnum = null;
		String propertyInstanceName = propertyName + INSTANCE_NAME;
		Object instanceAsObject = getProperty(categoryName, propertyInstanceName);
		if (instanceAsObject != null) {
			List list = domainEnum.getInstances();
			// The domain enum is the fallback when no instance name matches. The loop has no
			// break, so if several instances share the name, the last one in the list is returned.
			returnEnum = domainEnum;
			// search for the relevant instance
			for (int i = 0; i < list.size(); i++) {
				TaEnum instanceEnum = (TaEnum) list.get(i);
				if (instanceEnum.getName().equals(instanceAsObject.toString())) {
					returnEnum = instanceEnum;
				}
			}
		}
		return returnEnum;
	}

	public final TaEnum getEnum(String categoryName, String propertyName)
			throws TaException {

		return getEnum(categoryName, propertyName, null, true);
	}

	public final TaEnum getEnum(String categoryName, String propertyName,
			TaEnum defaultValue) throws TaException {

		return getEnum(categoryName, propertyName, defaultValue, false);
	}

	private final TaEnum getEnum(String categoryName, String propertyName,
			TaEnum defaultValue, boolean throwException)
			throws ConfigurationException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getLong(" + "String categoryName=" + categoryName
					+ ", " + "String propertyName=" + propertyName + ", "
					+ "int defaultValue=" + defaultValue + ", "
					+ "boolean throwException=" + throwException + ")");
		}

		// With no default the fallback domain id is 0, so a missing property read through the
		// defaulting overload with a null default yields createEnumDomainId(0).
		int defaultDomainId = 0;
		if (defaultValue != null) {
			defaultDomainId = defaultValue.getDomainId();
		}
		// The property holds a plain integer domain id. For example, a default enum with domain id
		// 7 and no stored value produces createEnumDomainId(7), and a stored "abc" raises
		// CFG_CANNOT_CONVERT_VALUE.
		int domainId = this.getInteger(categoryName, propertyName,
				defaultDomainId, throwException);
		TaEnum returnedEnum = Factory.createEnumDomainId(domainId);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getEnum(), return=" + returnedEnum + ")");
		}

		return returnedEnum;

	}

	/**
	 * Returns the raw stored value, or null when the property is absent; every reader in this
	 * class treats null as absent.
	 */
	protected abstract Object getProperty(String categoryName,
			String propertyName) throws ConfigurationException,
			ServiceException, TaException;

	protected IConfigurationManager getConfiguration() throws ServiceException {
		// The service is fetched through the application's service helper only on the first call
		// and is cached in the configuration field for later calls.
		if(configuration==null){
			// get the configuration service
			ServiceAppHelper serviceApp = Ta.getInstance().getApplication()
					.getServiceHelper();
			configuration = serviceApp.getConfiguration();
		}
		return configuration;
		
	}
}
