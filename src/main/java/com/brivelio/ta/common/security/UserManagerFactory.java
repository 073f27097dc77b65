package com.brivelio.ta.common.security;

import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.common.util.CommonLogUtils;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Factory class for UserManager components.
 */
public class UserManagerFactory {

	/** Logger instance for this class. From CommonLogUtils. */
	private static final Logger LOGGER = Logger.getLogger(CommonLogUtils.loggerName(UserManagerFactory.class.getName()));

	/** The only instance of a UserManager */
	private static UserManager internalUserManager;

	/** The classname for the default TA UserManager */
	private static String DEFAULT_TA_USERMANAGER = "com.brivelio.ta.security.TaUserManager";

	/**
	 * Gets the user manager
	 *
	 * @return the user manager
	 */
	public static UserManager getUserManager() {

		String userManagerStr = null;
		Class userManagerClz = null;

		// The manager is created once and then cached. After a failed attempt the field stays
		// null, so the next call tries again.
		if (internalUserManager == null) {
			userManagerStr = TaProperties.getInstance().getProperty("ta.UserManager");

			// An unset ta.UserManager property falls back to the default TA class name.
			if (userManagerStr == null) {
				userManagerStr = DEFAULT_TA_USERMANAGER;
			}

			try {
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("Attempting to initialize a UserManager using: " + userManagerStr);
				}

				userManagerClz = Class.forName(userManagerStr);

				// The configured class must implement UserManager and have an accessible
				// no-argument constructor, or the cast or newInstance fails.
				internalUserManager = (UserManager) userManagerClz.newInstance();

			} catch (Exception e) {
				// Failures are only logged, so callers must handle a null return.
				if (LOGGER.isEnabledFor(Priority.ERROR)) {
					LOGGER.error("Exception when initializing the UserManager", e);
				}
			}
		}

		return internalUserManager;
	}
}
