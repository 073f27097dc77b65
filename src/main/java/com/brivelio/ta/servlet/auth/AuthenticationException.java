/*
 * Exception raised for authentication failures; its four constructors hand a message key or a
 * LocalizedMessage, with or without a cause, unchanged to the matching TaException constructor.
 */
package com.brivelio.ta.servlet.auth;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

public class AuthenticationException extends TaException {

	private static final long serialVersionUID = 1L;

	public AuthenticationException(String messageKey) {
		super(messageKey);		
	}

	public AuthenticationException(LocalizedMessage message) {
		super(message);		
	}

	public AuthenticationException(Throwable cause, String messageKey) {
		super(cause, messageKey);		
	}

	public AuthenticationException(Throwable cause, LocalizedMessage message) {
		super(cause, message);		
	}

	/**
	 * String constants whose values equal their own names, for use as the messageKey argument.
	 */
	public static final String SEC_UNABLE_TO_GETUSER = "SEC_UNABLE_TO_GETUSER";
	public static final String SEC_UNABLE_TO_GETUSER_UI_DISPLAY_MESSAGE = "SEC_UNABLE_TO_GETUSER_UI_DISPLAY_MESSAGE";

}
