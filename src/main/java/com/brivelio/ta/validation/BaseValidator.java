/*
 * Common contract for validators that return their findings as a message set.
 */
package com.brivelio.ta.validation;

import com.brivelio.ta.messages.Message;

import java.util.Set;

public interface BaseValidator
{
	public Set<Message> validate();
}
