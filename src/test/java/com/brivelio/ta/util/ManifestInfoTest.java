package com.brivelio.ta.util;

import org.testng.Assert;
import org.testng.annotations.Test;

public class ManifestInfoTest {

	@Test
	public void reads_the_manifest_of_the_jar_that_holds_a_class() {
		// commons-lang3 3.17.0, a jar on the test class path
		Assert.assertEquals(ManifestInfo.getImplementationVersion("org.apache.commons.lang3.StringUtils"), "3.17.0");
		// a class in a folder, and one that is not on the class path
		Assert.assertEquals(ManifestInfo.getImplementationVersion(ManifestInfoTest.class.getName()), "Unknown");
		Assert.assertEquals(ManifestInfo.getImplementationVendor("no.such.Clazz"), "Unknown");
	}
}
