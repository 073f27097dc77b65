package com.brivelio.ta.timezone;

import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is responsible for all the business functionality related to
 * Configuring the TimeZone
 * 
 * 
 */

public class TimeZoneConfigManager {
	/** logger for the class */
	private static final Logger LOGGER = Logger
			.getLogger(TimeZoneConfigManager.class);

	public static final String TIME_ZONE_CONFIG_CATEGORY = "TimeZoneConfig";

	public static final String ALLOWABLE_TIME_ZONES_PROP = "allowableUserTimezones";

	public static final String COMMA_DELIMETER = ",";

	/** single instance of this class */
	private static TimeZoneConfigManager instance = null;

	/**
	 * This lock guards only the creation of the instance, not reads of allowableTimeZones.
	 */
	private static Object monitor = new Object();

	// Configurable list of String(Time Zone Id)
	List<String> allowableTimeZones;

	/**
	 * TimeZoneConfigManager is not instantiated outside the class.
	 * 
	 */
	private TimeZoneConfigManager() {

	}

	/**
	 * @return a singleton reference to TimeZoneConfigManager.
	 */
	public static TimeZoneConfigManager getInstance() {
		// The instance is created and init() is run at most once per null check. A second thread
		// that passes the check before the first assigns the instance can build its own instance.
		if (instance == null) {
			synchronized (monitor) {
				instance = new TimeZoneConfigManager();
				instance.init();

			}

		}

		return instance;
	}

	private void init() {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>init()");
		}

		// get the Time-Zone category
		Category category = Config.getInstance().getApplicationCategory(
				TIME_ZONE_CONFIG_CATEGORY);

		// A missing category, a missing property or a blank property leaves allowableTimeZones
		// null rather than empty.
		if (category != null) {

			Property allowableTimeZonesProp = category
					.getProperty(ALLOWABLE_TIME_ZONES_PROP);

			if (allowableTimeZonesProp != null
					&& !allowableTimeZonesProp.getString().trim().equals("")) {

				// initialize the list of allowable time zones
				allowableTimeZones = Arrays.asList(allowableTimeZonesProp
						.getString().split("\\s*" + COMMA_DELIMETER + "\\s*"));
			}

		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<init()");
		}
	}

	/**
	 * @return List of Configurable time zone Ids.
	 */
	List<String> getAllowableTimeZones() {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getAllowableTimeZones(), return = "
					+ allowableTimeZones);
		}
		return allowableTimeZones;
	}

}
