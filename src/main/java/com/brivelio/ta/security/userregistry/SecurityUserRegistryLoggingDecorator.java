package com.brivelio.ta.security.userregistry;

import com.brivelio.ta.util.LogUtils;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is a decorator for SecurityUserRegistry, which logs the entry and exit of all calls to the statistical
 * logger rather than having to do this on every method. Any calls passed through this decorator are forwarded to the
 * decorated registry.
 */
public class SecurityUserRegistryLoggingDecorator implements
		SecurityUserRegistry {

	/**
	 * Every call is delegated to this registry. A null passed to the constructor makes each method
	 * throw NullPointerException.
	 */
	private SecurityUserRegistry userRegistry = null;

	private static final Logger STATS = Logger.getLogger(LogUtils
			.loggerNameStats(SecurityUserRegistryLoggingDecorator.class
					.getName()));

	/**
	 * Constructor.
	 * 
	 * @param userRegistry
	 *            The actual registry to decorate
	 */
	public SecurityUserRegistryLoggingDecorator(
			SecurityUserRegistry userRegistry) {
		this.userRegistry = userRegistry;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public boolean doesUserExist(String loginIdentifier) {
		// The exit is logged only when the delegate returns normally. If it throws, including
		// UserDoesNotExistException, the entry is logged with no matching exit.
		LogUtils.logStatsMethodEntry("doesUserExist", STATS);
		// Results come back unchanged, so null and empty values from the delegate reach the caller
		// as they are.
		boolean returnValue = userRegistry.doesUserExist(loginIdentifier);
		LogUtils.logStatsMethodExit("doesUserExist", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public boolean isUserAccountEnabled(String loginIdentifier)
			throws UserDoesNotExistException {
		// If the delegate throws, the exception passes through and no exit entry is logged.
		LogUtils.logStatsMethodEntry("isUserAccountEnabled", STATS);
		boolean returnValue = userRegistry.isUserAccountEnabled(loginIdentifier);
		LogUtils.logStatsMethodExit("isUserAccountEnabled", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public String enableUserAccount(String loginIdentifier)
			throws UserDoesNotExistException {
		// Behaves the same way: a failing delegate leaves an entry with no matching exit.
		LogUtils.logStatsMethodEntry("enableUserAccount", STATS);
		String returnValue = userRegistry.enableUserAccount(loginIdentifier);
		LogUtils.logStatsMethodExit("enableUserAccount", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public String disableUserAccount(String loginIdentifier)
			throws UserDoesNotExistException {
		LogUtils.logStatsMethodEntry("disableUserAccount", STATS);
		String returnValue = userRegistry.disableUserAccount(loginIdentifier);
		LogUtils.logStatsMethodExit("disableUserAccount", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public String getEmailAddress(String loginIdentifier)
			throws UserDoesNotExistException {
		LogUtils.logStatsMethodEntry("getEmailAddress", STATS);
		String returnValue = userRegistry.getEmailAddress(loginIdentifier);
		LogUtils.logStatsMethodExit("getEmailAddress", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public void setAccountAccesskey(String loginIdentifier, AccessKey accessKey)
			throws UserDoesNotExistException {
		// No parameters are logged, so the access key never reaches the stats log.
		LogUtils.logStatsMethodEntry("setAccountAccesskey", STATS);
		userRegistry.setAccountAccesskey(loginIdentifier, accessKey);
		LogUtils.logStatsMethodExit("setAccountAccesskey", STATS);
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public AccessKey getAccountAccessKey(String loginIdentifier)
			throws UserDoesNotExistException {
		LogUtils.logStatsMethodEntry("getAccountAccessKey", STATS);
		AccessKey returnValue = userRegistry
				.getAccountAccessKey(loginIdentifier);
		LogUtils.logStatsMethodExit("getAccountAccessKey", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public ExternalUserDetails getUserDetails(String loginIdentifier)
			throws UserDoesNotExistException {
		LogUtils.logStatsMethodEntry("getUserDetails", STATS);
		ExternalUserDetails returnValue = userRegistry
				.getUserDetails(loginIdentifier);
		LogUtils.logStatsMethodExit("getUserDetails", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public List<String> getSecurityQuestions(String loginIdentifier)
			throws UserDoesNotExistException {
		LogUtils.logStatsMethodEntry("getSecurityQuestions", STATS);
		List<String> returnValue = userRegistry
				.getSecurityQuestions(loginIdentifier);
		LogUtils.logStatsMethodExit("getSecurityQuestions", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public void setSecurityQuestionsAndAnswers(String loginIdentifier,
			Map<String, String> questionsAndAnswers)
			throws UserDoesNotExistException {
		// Only the method name is logged. The questions and answers are not written to the stats
		// log.
		LogUtils.logStatsMethodEntry("setSecurityQuestionsAndAnswers", STATS);
		userRegistry.setSecurityQuestionsAndAnswers(loginIdentifier,
				questionsAndAnswers);
		LogUtils.logStatsMethodExit("setSecurityQuestionsAndAnswers", STATS);
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public boolean verfiySecurityQuestionAnswer(String loginIdentifier,
			String questionId, String answer) throws UserDoesNotExistException {
		// The method name is spelled the same as in the interface and is also the label used in
		// the stats log.
		LogUtils.logStatsMethodEntry("verfiySecurityQuestionAnswer", STATS);
		boolean returnValue = userRegistry.verfiySecurityQuestionAnswer(
				loginIdentifier, questionId, answer);
		LogUtils.logStatsMethodExit("verfiySecurityQuestionAnswer", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public String setPassword(String loginIdentifier, String password)
			throws UserDoesNotExistException {
		// Only the method name reaches the stats log, never the password values.
		LogUtils.logStatsMethodEntry("setPassword", STATS);
		String returnValue = userRegistry.setPassword(loginIdentifier, password);
		LogUtils.logStatsMethodExit("setPassword", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public String changePassword(String loginIdentifier,
			String currentPassword, String newPassword)
			throws UserDoesNotExistException {
		// Neither the current nor the new password is logged.
		LogUtils.logStatsMethodEntry("changePassword", STATS);
		String returnValue = userRegistry.changePassword(loginIdentifier,
				currentPassword, newPassword);
		LogUtils.logStatsMethodExit("changePassword", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public String reRegister(String loginIdentifier, String proposedPassword,
			Map<String, String> questionsAndAnswers)
			throws UserDoesNotExistException {
		// The proposed password and the answers are not logged.
		LogUtils.logStatsMethodEntry("reRegister", STATS);
		String returnValue = userRegistry.reRegister(loginIdentifier,
				proposedPassword, questionsAndAnswers);
		LogUtils.logStatsMethodExit("reRegister", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public List<String> getReasonForLoginFailure(String loginIdentifier,
			String password) throws UserDoesNotExistException {
		// The password is passed on but never logged.
		LogUtils.logStatsMethodEntry("getReasonForLoginFailure", STATS);
		List<String> returnValue = userRegistry.getReasonForLoginFailure(
				loginIdentifier, password);
		LogUtils.logStatsMethodExit("getReasonForLoginFailure", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public String getProperty(String loginIdentifier, String name)
			throws UserDoesNotExistException {
		LogUtils.logStatsMethodEntry("getProperty", STATS);
		String returnValue = userRegistry.getProperty(loginIdentifier, name);
		LogUtils.logStatsMethodExit("getProperty", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	public String setProperty(String loginIdentifier, String name, String value)
			throws UserDoesNotExistException {
		LogUtils.logStatsMethodEntry("setProperty", STATS);
		String returnValue = userRegistry.setProperty(loginIdentifier, name,
				value);
		LogUtils.logStatsMethodExit("setProperty", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	@Override
	public String createUser(String loginIdentifier, String password,
			Map<String, String> questionsAndAnswers,
			ExternalUserDetails userDetails) {
		// This method declares no checked exceptions. Anything the delegate throws still skips the
		// exit log.
		LogUtils.logStatsMethodEntry("createUser", STATS);
		String returnValue = userRegistry.createUser(loginIdentifier, password,
				questionsAndAnswers, userDetails);
		LogUtils.logStatsMethodExit("createUser", STATS);

		return returnValue;
	}

	/**
	 * Log the method entry and exit and pass the call through to the actual object
	 */
	@Override
	public void clearAccountAccessKey(String loginIdentifier) {
		// Only the method name is logged; the login identifier is not.
		LogUtils.logStatsMethodEntry("clearAccountAccessKey", STATS);
		userRegistry.clearAccountAccessKey(loginIdentifier);
		LogUtils.logStatsMethodExit("clearAccountAccessKey", STATS);

	}

}
