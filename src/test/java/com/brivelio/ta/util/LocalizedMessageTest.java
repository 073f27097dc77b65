package com.brivelio.ta.util;

import org.testng.Assert;
import org.testng.annotations.Test;

public class LocalizedMessageTest {

	@Test
	public void a_null_key_with_an_argument_gives_empty_text() {
		// No key gives empty text, even with arguments.
		Assert.assertEquals(new LocalizedMessage(null, "x").getMessage(), "");
	}
}
