/*
 * Declares one operation that turns a collection of messages into a single string.
 */
package com.brivelio.ta.messages.converter;

import com.brivelio.ta.messages.Message;

import java.util.Collection;

public interface IMessageConverter {

	public String convertToString(Collection<Message> message);

}
