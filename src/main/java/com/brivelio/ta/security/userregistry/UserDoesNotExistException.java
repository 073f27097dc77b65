package com.brivelio.ta.security.userregistry;

/**
 * Exception to signal that the given user cannot be located.
 */
public class UserDoesNotExistException extends RuntimeException {

}
