package com.brivelio.ta.security.userregistry.samples;

import com.brivelio.ta.security.userregistry.AccessKey;
import com.brivelio.ta.security.userregistry.ExternalUserDetails;
import com.brivelio.ta.security.userregistry.UserDoesNotExistException;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This is an example object for password security. Contains all the details of the user from the user registry.
 */
public class RegistryUser {

	/** Error message used when the password is too short. */
	public static final String PASSWORD_LENGTH_INVALID = "password length invalid";

	/** Error message used when the password is null. */
	public static final String PASSWORD_IS_NULL = "password is null";

	/** the text of the first default question. */
	public static final String DEFAULT_QUESTION_1 = "What is your mother's maiden name?";

	/** the text of the answer to the first default question (not case sensitive). */
	public static final String DEFAULT_ANSWER_1 = "Murphy";

	/** the text of the second default question. */
	public static final String DEFAULT_QUESTION_2 = "In what country where you born?";

	/** the text of the answer to the second default question (not case sensitive). */
	public static final String DEFAULT_ANSWER_2 = "France";

	/** the text of the third default question. */
	public static final String DEFAULT_QUESTION_3 = "What was your first pet called";

	/** the text of the answer to the third default question (not case sensitive). */
	public static final String DEFAULT_ANSWER_3 = "Boxer";

	/** the text of the fourth default question. */
	public static final String DEFAULT_QUESTION_4 = "What is your favourite movie";

	/** the text of the answer to the fourth default question (not case sensitive). */
	public static final String DEFAULT_ANSWER_4 = "Inception";

	/** Property 1 name. */
	public static final String PROP1 = "Prop1";
	/** Property 2 name. */
	public static final String PROP2 = "Prop2";
	/** Property 3 name. */
	public static final String PROP3 = "Prop3";

	/** Property 1 value. */
	public static final String VALUE1 = "Val1";
	/** Property 2 value. */
	public static final String VALUE2 = "Val2";
	/** Property 3 value. */
	public static final String VALUE3 = "Val3";

	/**
	 * The single default login-failure reason set by setToDefaults.
	 */
	public static final String USER_LOCKED_OUT = "user locked out";

	/**
	 * Key value given to every user until configuration sets AccessKey.key.
	 */
	public static final String DEFAULT_ACCESS_KEY = "999999";

	/**
	 * Month 11 is December, because GregorianCalendar counts months from 0.
	 */
	public static final Calendar DEFAULT_ACCESS_KEY_EXP_DATE = new GregorianCalendar(2150, Calendar.DECEMBER, 31);

	/** Flag that indicates whether or not the user exists in the registry. **/
	private boolean exists = true;

	/** Flag indicating whether the user account is enabled. **/
	private boolean accountEnabled = true;

	/** Flag indicating whether the user has been registered. **/
	private boolean registered = false;

	/** The access key associated with the account. **/
	private AccessKey accessKey = null;

	/** The external details for the user. **/
	private ExternalUserDetails externalUserDetails = null;

	/** A map of questions and answers for the user. **/
	private Map<String, String> questionsAndAnswers = new LinkedHashMap<String, String>();

	/** A password for the user. **/
	private String password = null;

	/** Properties for the user. **/
	private Map<String, String> properties = new LinkedHashMap<String, String>();

	/** Possible reason(s) for log in failure for the user. **/
	private List<String> failurereasons;

	/** Properties for the user that return something in a method. **/
	private Map<String, String> methodReturnProperties = new LinkedHashMap<String, String>();

	/** The last logon date for the user. **/
	private Calendar lastLogon = null;

	/** The Logger. */
	private static final Logger logger = Logger.getLogger(LogUtils.loggerName(RegistryUser.class.getName()));

	/**
	 * Constructor.
	 * 
	 * @param email
	 *            the email address of the user, in the form firstname.lastname@domain
	 */
	public RegistryUser(String email) {

		// set to default
		setToDefaults();

		if (logger.isInfoEnabled()) {
			logger.info("<<RegistryUser email= " + email);
		}

		// the part of the email address before '@' is split at the first dot
		// into the first and last name of the external details
		int emailchar = email.indexOf("@");
		// The part before '@' splits at its first dot: "jane.doe@x" gives first name "jane" and
		// last name "doe". "jane@x" gives an empty last name.
		String fullName = email.substring(0, emailchar);
		String firstName = fullName;
		int indexOfDot = fullName.indexOf(".");
		if (indexOfDot != -1) {
			setFirstName(firstName.substring(0, indexOfDot));
			setLastName(firstName.substring(indexOfDot + 1, emailchar));
		} else {
			setFirstName(firstName);
			setLastName("");
		}
		setEmailAddress(email);

		if (logger.isInfoEnabled()) {
			logger.info("<<RegistryUser created= " + getFirstName() + " " + getLastName());
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param firstName
	 *            first name - will construct the email address from this
	 * @param emailDomain
	 *            the email domain - we add this to the first name to get the email
	 */
	public RegistryUser(String firstName, String emailDomain) {

		// set to default
		setToDefaults();

		// The last name keeps the default from setToDefaults.
		setFirstName(firstName);

		setEmailAddress(firstName + "@" + emailDomain);

	}

	/**
	 * @return the exists
	 */
	public boolean exists() {
		return exists;
	}

	/**
	 * @param exists
	 *            the exists to set
	 */
	public void setExists(boolean exists) {
		this.exists = exists;
	}

	/**
	 * Set the flag whether the account exists or not in the user registry.
	 * 
	 * @param exists
	 *            true if the account is to exist
	 */
	public void setExists(String exists) {
		// Only "true", ignoring case, gives true; any other text, including null, gives false.
		this.exists = Boolean.parseBoolean(exists);
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return accountEnabled;
	}

	/**
	 * @param enabled
	 *            whether the account is enabled
	 */
	public void setAccountEnabled(String enabled) {
		// Same parsing as Boolean.parseBoolean: only "true", ignoring case, enables the account.
		boolean value = Boolean.valueOf(enabled);
		this.accountEnabled = value;
	}

	/**
	 * @param enabled
	 *            whether the account is enabled
	 */
	public void setAccountEnabled(Boolean enabled) {
		this.accountEnabled = enabled;
	}

	/**
	 * @return the emailAddress
	 */
	public String getEmailAddress() {
		// Name, email address and dates are kept in the external details, created on first use, so
		// these accessors never see a null holder.
		return getExternalDetails().getEmailAddress();
	}

	/**
	 * @param emailAddress
	 *            the emailAddress to set
	 */
	public void setEmailAddress(String emailAddress) {
		getExternalDetails().setEmailAddress(emailAddress);
	}

	/**
	 * @return the accountAccessKey
	 */
	public AccessKey getAccountAccessKey() {
		return accessKey;
	}

	/**
	 * @param accessKey
	 *            the accountAccessKey to set
	 */
	public void setAccountAccessKey(AccessKey accessKey) {
		this.accessKey = accessKey;
	}

	/**
	 * Retrieves all of the security questions for this user in order.
	 * 
	 * @return the questions for this user
	 */
	public List<String> getSecurityQuestions() {
		// Iterates in the map's order: configured order for maps from addQandA, hash order for the
		// defaults.
		Iterator<String> questions = questionsAndAnswers.keySet().iterator();
		List<String> questionsAsStrings = new ArrayList<String>();
		while (questions.hasNext()) {
			String question = questions.next();
			questionsAsStrings.add(question);
		}
		return questionsAsStrings;
	}

	/**
	 * Set the external details for this user. The meat of this object.
	 * 
	 * @param externalUserDetails
	 *            the external user details
	 */
	public void setExternalUser(ExternalUserDetails externalUserDetails) {
		this.externalUserDetails = externalUserDetails;
	}

	/**
	 * Set the questions and answers for this user. Usually during the registration process.
	 * 
	 * @param questionsAndAnswers
	 *            the questions and answers map
	 */
	public void setSecurityQuestionsAndAnswers(Map<String, String> questionsAndAnswers) {
		this.questionsAndAnswers = questionsAndAnswers;
	}

	/**
	 * Compares the answer for a specific question.
	 * 
	 * @param question
	 *            the question for which the answer will be checked
	 * @param answer
	 *            the answer for the given qestion
	 * @return true if the answer is correct, false otherwise
	 * @throws UserDoesNotExistException
	 *             if the username is not recognised
	 */
	public boolean verfiySecurityQuestionAnswer(String question, String answer) throws UserDoesNotExistException {
		boolean equals = false;
		// The question must match exactly, while the answer is compared ignoring case, so "murphy"
		// matches "Murphy".
		String actualAnswer = questionsAndAnswers.get(question);
		if ((actualAnswer == null) || (answer == null)) {
			equals = false;
		} else {
			equals = answer.equalsIgnoreCase(actualAnswer);
		}

		return equals;
	}

	/**
	 * Sets the password for end users log on.
	 * 
	 * @param newPassword
	 *            the password for the end user logon
	 * @return null if the password was successfully set or a comment if there was a problem
	 * @throws UserDoesNotExistException
	 *             if the username is not recognised
	 */
	public String setPassword(String newPassword) throws UserDoesNotExistException {
		String message = isPasswordValid(newPassword);
		// The password is stored only when validation returns no message; otherwise the old
		// password stays and the message is returned.
		if ((message == null) || (message.equals(""))) {
			password = newPassword;
		}

		return message;
	}

	/**
	 * Sets the password etc for the registration dialog.
	 * 
	 * @param newPassword
	 *            the new password
	 * @param questionsAndAnswers
	 *            the questions and answers
	 * @return a message indicating a problem with the password
	 */
	public String reRegister(String newPassword, Map<String, String> questionsAndAnswers) {
		String message = isPasswordValid(newPassword);
		if ((message == null) || (message.equals(""))) {
			this.password = newPassword;
		}
		// The questions and the registered flag are set even when the password was rejected.
		this.questionsAndAnswers = questionsAndAnswers;
		this.registered = true;

		return message;
	}

	/**
	 * Returns a list of the reasons (if any) for a log in failure of this user.
	 * 
	 * @param password
	 *            the password used for the log in (not used)
	 * @return a list of the reasons for failure
	 */
	public List<String> getReasonForLoginFailure(String password) {
		// Returns the stored list itself, so callers changing it change the user.
		return (failurereasons);
	}

	/**
	 * Retrieves any additional information that has been stored against a username.
	 * 
	 * @param propertyName
	 *            the value that will alter the return of getProperty.
	 * @return the property
	 */
	public String getProperty(String propertyName) {
		return properties.get(propertyName);
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stores a property for this user, to be returned from the getProperty method.
	 * 
	 * @param propertyName
	 *            the name of the property
	 * @param propertyValue
	 *            the value of the property
	 * @return always null
	 */
	public String setProperty(String propertyName, String propertyValue) {
		properties.put(propertyName, propertyValue);
		return null;
	}

	/**
	 * @param firstName
	 *            the firstName to set
	 */
	public void setFirstName(String firstName) {
		getExternalDetails().setFirstName(firstName);
	}

	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return getExternalDetails().getFirstName();
	}

	/**
	 * @param lastName
	 *            the lastName to set
	 */
	public void setLastName(String lastName) {
		getExternalDetails().setLastName(lastName);
	}

	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return getExternalDetails().getLastName();
	}

	/**
	 * Changes the password if the new one is valid and the old one matches the current password.
	 * 
	 * @param oldPassword
	 *            the current password
	 * @param newPassword
	 *            the new password
	 * @return null if the new password is valid, otherwise a message indicating the reason why
	 */
	public String changePassword(String oldPassword, String newPassword) {
		String message = isPasswordValid(newPassword);
		// The new password must be valid and the old one must equal the current one. When the old
		// one does not match, the password is unchanged but a null message is still returned.
		if (((message == null) || (message.equals(""))) && ((oldPassword != null) && oldPassword.equals(password))) {
			password = newPassword;
			isPasswordValid(password);
		}

		return message;
	}

	/**
	 * checks that a password is valid.
	 * 
	 * @param password
	 *            the password to check
	 * @return null if the password is valid, otherwise a messsage indicating the reason why
	 */
	public String isPasswordValid(String password) {
		String message = null;

		if (password == null) {
			message = PASSWORD_IS_NULL;
		} else if (password.length() < 6) {
			message = PASSWORD_LENGTH_INVALID;
		}
		return message;
	}

	/**
	 * clear out any existing access key for this user, this allows for the case where no key has been set for a user.
	 */
	public void clearAccountAccessKey() {
		// Leaves an AccessKey object in place, so setAccessExpDate and setAccessKeyValue still
		// have a key to update.
		accessKey = new AccessKey(null, null);
	}

	/**
	 * @return the failurereasons
	 */
	public List<String> getFailurereasons() {
		return failurereasons;
	}

	/**
	 * @param failurereasons
	 *            the failurereasons to set
	 */
	public void setFailurereasons(List<String> failurereasons) {
		this.failurereasons = failurereasons;
	}

	public void setEffectiveFrom(Calendar ef) {
		getExternalDetails().setEffectiveFrom(ef);
	}

	public Calendar getEffectiveFrom() {
		return getExternalDetails().getEffectiveFrom();
	}

	public void setEffectiveTo(Calendar ef) {
		getExternalDetails().setEffectiveTo(ef);
	}

	public Calendar getEffectiveTo() {
		return getExternalDetails().getEffectiveTo();
	}

	public void setAccessExpDate(Calendar ef) {
		// Updates the current key object; this relies on a key being set, which setToDefaults
		// guarantees.
		getAccountAccessKey().setExpiry(ef);
	}

	public Calendar getAccessExpDate() {
		return getAccountAccessKey().getExpiry();
	}

	public boolean containsCustomReturnForMethod(String method) {
		return methodReturnProperties.containsKey(method);
	}

	/**
	 * @param method
	 *            the method name
	 * @return the custom return value configured for the method, or null
	 */
	public String getCustomReturnForMethod(String method) {
		return methodReturnProperties.get(method);
	}

	public String addCustomReturnForMethod(String method, String returnString) {
		// Returns the previous value for this method name, or null if there was none.
		return methodReturnProperties.put(method, returnString);
	}

	public ExternalUserDetails getExternalDetails() {
		// Created lazily, because setToDefaults calls setters from the constructor before any
		// details are set.
		if (this.externalUserDetails == null) {
			externalUserDetails = new ExternalUserDetails();
		}
		return externalUserDetails;
	}

	/**
	 * Set the last logon date.
	 * 
	 * @param calendar
	 *            the date to set as last logon
	 */
	public void setLastLogon(Calendar calendar) {
		getExternalDetails().setLastLogon(calendar);
	}

	/**
	 * Get the last logon date.
	 * 
	 * @return the last logon date for the user
	 */
	public Calendar getLastLogon() {
		return getExternalDetails().getLastLogon();
	}

	/**
	 * Setup all the defaults.
	 */
	private void setToDefaults() {
		// set up all of the defaults so that it doesn;t matter if any of them
		// are not defined in the configuration files
		// these defaults make life nice and easy when there is a large number
		// of config entries to create
		// For many tests the values of these defaults won't be required.

		setExists(false);
		setAccountEnabled(Boolean.valueOf(true));

		AccessKey key = new AccessKey(DEFAULT_ACCESS_KEY, DEFAULT_ACCESS_KEY_EXP_DATE);
		setAccountAccessKey(key);
		setFirstName("John");
		setLastName("Murphy");
		// The month counts from 0, so 4 is May.
		setLastLogon(new GregorianCalendar(2011, Calendar.MAY, 31));

		// set up stuff for default get/set tests
		Map<String, String> qanda = new HashMap<String, String>();
		qanda.put(DEFAULT_QUESTION_1, DEFAULT_ANSWER_1);
		qanda.put(DEFAULT_QUESTION_2, DEFAULT_ANSWER_2);
		qanda.put(DEFAULT_QUESTION_3, DEFAULT_ANSWER_3);
		qanda.put(DEFAULT_QUESTION_4, DEFAULT_ANSWER_4);
		setSecurityQuestionsAndAnswers(qanda);

		List<String> failureReasons = new ArrayList<String>();
		failureReasons.add(USER_LOCKED_OUT);
		setFailurereasons(failureReasons);

		setEffectiveFrom(new GregorianCalendar(2011, Calendar.FEBRUARY, 1));
		setEffectiveTo(new GregorianCalendar(2012, Calendar.DECEMBER, 11));

		// These names can be overridden one at a time by "properties" entries in the
		// configuration.
		setProperty(PROP1, VALUE1);
		setProperty(PROP2, VALUE2);
		setProperty(PROP3, VALUE3);
	}

	/**
	 * @param value
	 *            the key value to set on the access key
	 */
	public void setAccessKeyValue(String value) {
		getAccountAccessKey().setKey(value);
	}

	@Override
	public String toString() {
		return "RegistryUser [exists=" + exists + ", accountEnabled=" + accountEnabled + ", registered=" + registered
				+ ", accessKey=" + accessKey + ", externalUserDetails=" + externalUserDetails
				+ ", questionsAndAnswers=" + questionsAndAnswers + ", reasonsForLoginFailure=" + failurereasons
				+ ", properties=" + properties + ", failurereasons=" + failurereasons + ", methodReturnProperties="
				+ methodReturnProperties + ", lastLogon=" + lastLogon + "]";
	}

}
