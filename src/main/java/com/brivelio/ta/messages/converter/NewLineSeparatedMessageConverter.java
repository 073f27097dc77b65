/*
 * Renders messages as plain text, each with its values filled in, indented four spaces and set
 * between newlines, through one shared instance that is created on first request.
 */
package com.brivelio.ta.messages.converter;

import com.brivelio.ta.messages.Message;

import java.text.MessageFormat;
import java.util.Collection;

public class NewLineSeparatedMessageConverter implements IMessageConverter {

	private static IMessageConverter instance = null;
	private static final String INDENTION = "    ";
	private static final String NEW_LINE = "\n";

	private NewLineSeparatedMessageConverter() {
		// nothing
	}

	public static final IMessageConverter getInstance() {
		// Created on the first call and returned on every later call.
		if (instance == null) {
			instance = new NewLineSeparatedMessageConverter();
		}
		return instance;
	}

	@Override
	public String convertToString(Collection<Message> messages) {
		StringBuilder accumulatedMessages = new StringBuilder();
		for (Message message : messages) {

			// MessageFormat fills placeholders such as {0} in the text from the message's values.
			String messageWithNoTranslation = MessageFormat.format(
					message.getMessageText(), message.getValues());

			// For the texts "A" and "B" the result is "\n    A\n\n    B\n", so consecutive
			// messages are separated by a blank line.
			accumulatedMessages.append(NEW_LINE + INDENTION + messageWithNoTranslation + NEW_LINE);
		}
		return accumulatedMessages.toString();
	}
}
