package com.brivelio.ta.security.userregistry.samples;

import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Utility class for dealing with properties for the dummy registry.
 */
public class DummyRegistryProperties {

	/** The Logger. */
	private static final Logger logger = Logger.getLogger(LogUtils
			.loggerName(DummyRegistryProperties.class.getName()));

	/**
	 * Category under which every user entry and the email domain are read.
	 */
	private static final String SEC_USER_REG_TEST_APP_CAT = "SecurityUserRegistryTestProperties";
	private static final String ACCESS_KEY = "AccessKey";
	private static final String EXP_DATE = "ExpDate";

	private static final String EFFECTIVE_FROM = "EffectiveFrom";
	private static final String EFFECTIVE_TO = "EffectiveTo";

	private static final String QANDA = "qanda";
	private static final String EMAIL_DOMAIN = "EmailDomain";
	private static final String FAILUREREASONS = "Failurereasons";
	private static final String PROPERTIES = "properties";
	private static final String KEY = "key";
	private static final String LASTLOGON = "LastLogon";

	/** The domain part of the email addresses to create. */
	private static String emailDomain = "";

	/**
	 * Flag that stores whether or not configuration has been loaded.
	 */
	private static boolean configRead = false;

	/**
	 * Look in the property file for entries to create users from.
	 */
	public static void readConfiguredUsers() {
		if (logger.isInfoEnabled()) {
			logger.info(">>readConfiguredUsers");
		}
		// Once the flag is set, later calls return without rereading or re-adding users.
		if (configRead) {
			return;
		}

		ApplicationPropertyReader reader = ApplicationPropertyReader
				.getReader();
		Object[] properties = reader
				.getProperties(SEC_USER_REG_TEST_APP_CAT);

		// store the email domain first for use in email addresses
		emailDomain = (String) reader.getProperty(SEC_USER_REG_TEST_APP_CAT,
				EMAIL_DOMAIN);

		// iterate through each property of this category in the properties file
		for (Object obj : properties) {
			String propertiesAsString = obj.toString();

			Object propertyValue = reader.getProperty(
					SEC_USER_REG_TEST_APP_CAT, propertiesAsString);
			if (logger.isDebugEnabled()) {
				logger.debug("property="
						+ propertiesAsString + ", propertyValue="
						+ propertyValue);
			}

			// the entry for the email domain only updates the domain
			if (propertiesAsString.equalsIgnoreCase(EMAIL_DOMAIN)) {
				emailDomain = propertyValue.toString();
			} else {

				// property names have the form '<user name>-<name>[.<sub name>]',
				// 'm.<method name>' registers a custom return value for that method,
				// dates are given as six comma separated numbers
				int indexNameSep = propertiesAsString.lastIndexOf("-");
				// An entry without '-' stops the whole read with an exception, so users from later
				// entries are not created.
				if (indexNameSep == -1) {
					throw new TaException("Format of property '"
							+ propertiesAsString
							+ "' is incorrect, the user name must be followed by '-'.");
				}
				String userName = propertiesAsString.substring(0, indexNameSep);
				propertiesAsString = propertiesAsString.substring(indexNameSep + 1);

				String email = userName
						+ "@" + emailDomain;
				// split up the rest of the property name into its parts
				String[] propertiesAsArray = propertiesAsString.split("\\.");

				RegistryUser user = null;
				// Several entries for the same user name share one RegistryUser, keyed by "<user
				// name>@<domain>", and each entry updates it in turn.
				if (SecurityUserRegistryDummyImpl.containsSecurityUser(email)) {
					user = SecurityUserRegistryDummyImpl.getSecurityUser(email);
				} else {
					user = new RegistryUser(userName, emailDomain);
					SecurityUserRegistryDummyImpl.addSecurityUser(email, user);
				}

				// "m.<method name>" needs a part after the dot, otherwise indexing the second part
				// throws.
				if (propertiesAsArray[0].equalsIgnoreCase("m")) {
					// Do custom method setup
					String methodName = propertiesAsArray[1];
					user.addCustomReturnForMethod(methodName, propertyValue.toString());
				} else {
					// set the property in the External userDetails structure
					String property = propertiesAsArray[0];
					// AccessKey entries must carry a sub name (ExpDate or key). A bare "AccessKey"
					// entry throws on the second part.
					if (property.equalsIgnoreCase(ACCESS_KEY) && propertiesAsArray[1].equalsIgnoreCase(EXP_DATE)) {
						// expiry date of the access key
						Calendar dateTime = getCalendarFromStringOfNumbers(propertyValue.toString());
						user.setAccessExpDate(dateTime);
					} else if (property.equalsIgnoreCase(ACCESS_KEY) && propertiesAsArray[1].equalsIgnoreCase(KEY)) {
						user.setAccessKeyValue(propertyValue.toString());
					} else if (property.equalsIgnoreCase(EFFECTIVE_FROM)) {
						Calendar dateTime = getCalendarFromStringOfNumbers(propertyValue.toString());
						user.setEffectiveFrom(dateTime);
					} else if (property.equalsIgnoreCase(EFFECTIVE_TO)) {
						Calendar dateTime = getCalendarFromStringOfNumbers(propertyValue.toString());
						user.setEffectiveTo(dateTime);
					} else if (property.equalsIgnoreCase(QANDA)) {
						addQandA(user, propertyValue.toString());
					} else if (property.equalsIgnoreCase(FAILUREREASONS)) {
						addFailureReasons(user, propertyValue.toString());
					} else if (property.equalsIgnoreCase(PROPERTIES)) {
						addProperties(user, propertyValue.toString());
					} else if (property.equalsIgnoreCase(LASTLOGON)) {
						Calendar dateTime = getCalendarFromStringOfNumbers(propertyValue.toString());
						user.setLastLogon(dateTime);
					} else {
						// try and set other data
						String methodName = "set" + property.substring(0, 1).toUpperCase()
								+ propertiesAsArray[0].substring(1);

						Method m;
						try {
							// The setter is looked up by the runtime class of the value, so a
							// String value finds setExists(String) but not setExists(boolean).
							m = user.getClass().getMethod(methodName, propertyValue.getClass());
							m.invoke(user, propertyValue);
						} catch (Exception ex) {
							if (logger.isEnabledFor(Level.ERROR)) {
								logger.error("cannot finf method, " + methodName);
							}
						}

					}
				}

			}

		}
		// Logged once, after all entries have been applied.
		SecurityUserRegistryDummyImpl.logUsers();
	}

	/**
	 * @param numbersInString
	 *            String of numbers to be passed into a calendar constructor
	 * @return the GregorianCalendar object
	 */
	private static Calendar getCalendarFromStringOfNumbers(String numbersInString) {
		// Needs at least six comma-separated integers: year, month, day, hour, minute and second.
		// Spaces or other text make parseInt throw, and fewer than six parts throw on indexing.
		String[] intsAsStrings = numbersInString.split(",");
		int[] dateTimeNumbers = new int[intsAsStrings.length];
		for (int i = 0; i < intsAsStrings.length; i++) {
			dateTimeNumbers[i] = Integer.parseInt(intsAsStrings[i]);
		}

		// The month counts from 0, as in GregorianCalendar, so "…,0,15,9,30,0" means 15 January at
		// 09:30:00.
		Calendar dateTime = new GregorianCalendar(dateTimeNumbers[0],
				dateTimeNumbers[1], dateTimeNumbers[2], dateTimeNumbers[3],
				dateTimeNumbers[4], dateTimeNumbers[5]);
		
		if (logger.isInfoEnabled()) {
			logger.info("getCalendarFromStringOfNumbers(), numberString=" + numbersInString + ",dateTime=" + dateTime);
		}
		return dateTime;
	}

	/**
	 * Sets up the questions and answers in the user registry.
	 * 
	 * @param user
	 *            a registry user
	 * @param propertiesToAdd
	 *            the questions and answers values to add
	 */
	private static void addQandA(RegistryUser user, String propertiesToAdd) {
		if (logger.isInfoEnabled()) {
			logger.info("addQandA(), user=" + user.getEmailAddress() + ",propertiesToAdd=" + propertiesToAdd);
		}
		// A LinkedHashMap keeps the configured order, which is the order getSecurityQuestions
		// returns.
		Map<String, String> questionsAndAnswersMap = new LinkedHashMap<String, String>();
		String[] qandAs = propertiesToAdd.split(",");
		for (String qandA : qandAs) {
			// Each pair is "question=answer". The question itself may not contain ',' or '=', and
			// a pair without '=' throws on the answer part.
			String[] tokens = qandA.split("=");

			questionsAndAnswersMap.put(tokens[0].trim(), tokens[1].trim());
		}
		// Replaces the user's whole set of questions, defaults included.
		user.setSecurityQuestionsAndAnswers(questionsAndAnswersMap);
	}

	/**
	 * Adds the failurereasons to the registryUser.
	 * 
	 * @param user
	 *            a registryUser
	 * @param failureReasons
	 *            a list of failure reasons
	 */
	private static void addFailureReasons(RegistryUser user, String failureReasons) {
		if (logger.isInfoEnabled()) {
			logger.info("addFailureReasons(), user=" + user.getEmailAddress() + ",failureReasons=" + failureReasons);
		}
		// Values are trimmed, so "a, b" gives ["a", "b"]. An empty value gives a list with one
		// empty reason.
		String[] asString = failureReasons.split(",");
		List<String> asList = new ArrayList<String>();
		for (String failure : asString) {
			asList.add(failure.trim());
		}
		// Replaces the default list rather than adding to it.
		user.setFailurereasons((asList));
	}

	/**
	 * Adds the properties to the registryUser.
	 * 
	 * @param user
	 *            a registryUser
	 * @param propertiesToAdd
	 *            a list of properties to add
	 */
	private static void addProperties(RegistryUser user, String propertiesToAdd) {
		if (logger.isInfoEnabled()) {
			logger.info("addFailureReasons(), user=" + user.getEmailAddress() + ",propertiesToAdd=" + propertiesToAdd);
		}
		Map<String, String> theProperties = new HashMap<String, String>();
		String[] propertiesAsArray = propertiesToAdd.split(",");
		for (String qandA : propertiesAsArray) {
			String[] tokens = qandA.split("=");

			// Each pair is added to the user's existing properties; defaults with other names
			// stay, and a pair with the same name overwrites the earlier value.
			user.setProperty(tokens[0].trim(), tokens[1].trim());
		}
	}

	/**
	 * @return the emailDomain
	 */
	public String getEmailDomain() {
		return emailDomain;
	}
}
