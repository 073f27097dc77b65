/*
 * Message key that carries literal text; toString returns that text unchanged, so the text itself
 * serves as the key.
 */
package com.brivelio.ta.validation;

import com.brivelio.ta.messages.MessageKey;

public class DynamicMessageKey implements MessageKey 
{
	protected String messageText;
	
	/**
	 * @param messageText
	 */
	public DynamicMessageKey (String messageText)
	{
		this.messageText = messageText;
	}

	@Override
	public String toString() 
	{
		return messageText;
	}

}
