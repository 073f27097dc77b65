package com.brivelio.ta.util;

import org.testng.Assert;
import org.testng.annotations.Test;

public class XmlUtilsTest {

	@Test
	public void newLinesArePreservedInADocumentWithNewLinesOutsideTheRoot() throws Exception {
		String out = XmlUtils.formatXmlStringPreserveNewLines("<?xml version=\"1.0\"?>\n<a>x\ny</a>\n");
		// The newline inside the element comes out as the character reference &#xA;.
		Assert.assertTrue(out.contains("<a>x&#xA;y</a>"), out);
	}
}
