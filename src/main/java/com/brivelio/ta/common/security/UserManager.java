package com.brivelio.ta.common.security;

/**
 * Provides access to the current User.
 */
public interface UserManager {

	/**
	 * Returns the user the implementation treats as current.
	 */
	public User getUser();

}
