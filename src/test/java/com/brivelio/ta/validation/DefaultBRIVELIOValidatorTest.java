package com.brivelio.ta.validation;

import com.brivelio.ta.messages.MessageContext;
import com.brivelio.ta.messages.Messages;
import com.brivelio.ta.test.TATestRunner;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Tests for {@link DefaultBRIVELIOValidator}.
 */
public class DefaultBRIVELIOValidatorTest extends TATestRunner {

	/**
	 * Bean validation refuses a null object; the caller's message context is restored all the same.
	 */
	@Test
	public void message_context_is_restored_when_validation_throws() {
		MessageContext before = Messages.getMessageContext();
		try {
			new DefaultBRIVELIOValidator().validate(null);
			Assert.fail("validate(null) should throw");
		} catch (IllegalArgumentException expected) {
		}
		// Same instance, not just an equal one: the caller's own context must be back even though
		// validate threw.
		Assert.assertSame(Messages.getMessageContext(), before);
	}
}
