package com.brivelio.ta.util;

import java.util.ArrayList;

import mockit.Deencapsulation;

import org.testng.Assert;
import org.testng.annotations.Test;

public class XmlValidatorTest {

	@Test
	public void charactersOutsideTheBasicPlaneAreKept() {
		// No configured characters, so that no configuration is read.
		Deencapsulation.setField(XmlValidator.class, "customEscapeChars", new ArrayList<Character>());
		String text = "a\uD83D\uDE00b";
		Assert.assertEquals(XmlValidator.removeInvalidXmlCharacters(text), text);
		Assert.assertEquals(XmlValidator.removeInvalidXmlCharacters("a\u0001b"), "a b");
	}
}
