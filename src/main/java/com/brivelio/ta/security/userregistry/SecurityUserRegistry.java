package com.brivelio.ta.security.userregistry;

import java.util.List;
import java.util.Map;

/**
 * This interface is used by the TA Services framework for Security User Registry end points.
 */
public interface SecurityUserRegistry {

	/**
	 * Tests whether the user registry knows about the user.
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 * @return true if the user is known.
	 */
	boolean doesUserExist(String loginIdentifier);

	/**
	 * Tests whether the user account is enabled or not.
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 * @return true if the account is enabled.
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 */
	boolean isUserAccountEnabled(String loginIdentifier) throws UserDoesNotExistException;

	/**
	 * Enables the User account.
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 * @return The new Password for the user if applicable.
	 */
	String enableUserAccount(String loginIdentifier) throws UserDoesNotExistException;

	/**
	 * Disables the user account.
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 * @return The new Password for the user if applicable.
	 */
	String disableUserAccount(String loginIdentifier) throws UserDoesNotExistException;

	/**
	 * Retrieves the email address of the user if available.
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 * @return Email address or null if the user record has none.
	 */
	String getEmailAddress(String loginIdentifier) throws UserDoesNotExistException;

	/**
	 * Sets the account key for the user.
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 * @param accessKey
	 *            Account key entered in the Logon Dialog.
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 */
	void setAccountAccesskey(String loginIdentifier, AccessKey accessKey) throws UserDoesNotExistException;

	/**
	 * Retrieves the Account key of the user.
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 * @return Account key for the user.
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 */
	AccessKey getAccountAccessKey(String loginIdentifier) throws UserDoesNotExistException;

	/** 
	 * Retrieves the additional user details (address, telephone, etc)
	 * held against the user registry
	 */
	ExternalUserDetails getUserDetails(String loginIdentifier) throws UserDoesNotExistException;

	/**
	 * Returns a list of security questions identified by ID's
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 * @return A non-null collection of Security Questions.
	 */
	List<String> getSecurityQuestions(String loginIdentifier) throws UserDoesNotExistException;

	/**
	 * Sets the security questions and answers for the user.
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 * @param questionsAndAnswers
	 *            A non-null map of question/answer pairs.
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 */
	void setSecurityQuestionsAndAnswers(String loginIdentifier, Map<String, String> questionsAndAnswers) throws UserDoesNotExistException;

	/**
	 * Returns the success or failure of the given question and answer
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 * @param questionId
	 *            A non-null questionID for the user.
	 * @param answer
	 *            A non-null answer for the user.
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 * @return true if the question and answer is correct.
	 */
	boolean verfiySecurityQuestionAnswer(String loginIdentifier, String questionId, String answer) throws UserDoesNotExistException;

	/**
	 * Sets the password for the user.
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 * @param password
	 *            The proposed new password for the user.
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 * @return could return the genuine password or registry specific response ( e.g. too short )
	 */
	String setPassword(String loginIdentifier, String password) throws UserDoesNotExistException;

	/**
	 * Change the password for the user by supplying the old and new passwords
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 * @param currentPassword
	 *            The proposed current password for the user.
	 * @param newPassword
	 *            The proposed new password for the user.
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 * @return could return the genuine password or registry specific response ( e.g. too short )
	 */
	String changePassword(String loginIdentifier, String currentPassword, String newPassword) throws UserDoesNotExistException;

	/**
	 * Reset password to something valid and set the questions and answer cache ready for the user
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 * @param questionsAndAnswers
	 *            An optional map of question/answer pairs.
	 * @return a proposed password for the user
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 */
	String reRegister(String loginIdentifier, String proposedPassword, Map<String, String> questionsAndAnswers) throws UserDoesNotExistException;

	/**
	 * Returns suggested reason(s) for the failure of logging in.
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 * @param password
	 *            A non-null password for the user.
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 * @return A non-null collection of suggested reasons for login failure.
	 */
	List<String> getReasonForLoginFailure(String loginIdentifier, String password) throws UserDoesNotExistException;

	/**
	 * Generic means for users getting their own properties. The meaning of property names is up to the user registry specific
	 * 
	 * @param loginIdentifier
	 *            loginIdentifier A non-null loginID for the user.
	 * @param name
	 *            The name of the property
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 **/
	String getProperty(String loginIdentifier, String name) throws UserDoesNotExistException;

	/**
	 * Generic means for users setting their own properties. The meaning of property names is up to the user registry specific
	 * 
	 * @param loginIdentifier
	 *            loginIdentifier A non-null loginID for the user.
	 * @param name
	 *            The name of the property
	 * @param value
	 *            The value to be set.
	 * @throws UserDoesNotExistException
	 *             if the login identifier is unknown.
	 */
	String setProperty(String loginIdentifier, String name, String value) throws UserDoesNotExistException;

	/**
	 * Creates a new user in the external user registry
	 * 
	 */
	String createUser(String loginIdentifier, String password, Map<String, String> questionsAndAnswers, ExternalUserDetails userDetails);
	
	/**
	 * Clears the account access key for the user.
	 * 
	 * @param loginIdentifier
	 *            A non-null loginID for the user.
	 */
	void clearAccountAccessKey(String loginIdentifier);

}
