package com.brivelio.ta.validation;

import com.brivelio.ta.messages.Message;
import com.brivelio.ta.messages.MessageList;

/**
 * Interface to be implemented by providers of additional validation on business entities.
 */
public interface Validator<T> {
	/**
	 * Implementations decide whether this validator applies to the given object.
	 */
	boolean supports(final T toValidate);
	/**
	 * Problems are added to the caller's list rather than thrown or returned.
	 */
	void     validate(final T toValidate, final MessageList<Message> messageList);
}
