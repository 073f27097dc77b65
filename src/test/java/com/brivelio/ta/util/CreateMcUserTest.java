package com.brivelio.ta.util;

import com.brivelio.ta.security.SecurityFixture;
import com.brivelio.ta.test.TATestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Runs CreateMcUser as its own program: without a licence it must refuse to create the enabled
 * user, and say why.
 */
public class CreateMcUserTest extends TATestRunner {

	@Test
	public void creating_an_enabled_user_is_refused_without_a_licence() throws Exception {
		// The time in the name keeps runs from meeting a user left by an earlier run.
		String name = "SecNoLicence" + System.currentTimeMillis();
		File out = File.createTempFile("createmcuser", ".txt");
		out.deleteOnExit();
		// A separate VM runs the program through its own main; surefire's class path is used when
		// set.
		Process p = new ProcessBuilder(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"-Dta.env=local", CreateMcUser.class.getName(), name, "y"))
				.redirectErrorStream(true).redirectOutput(out).start();
		// The refusal still ends with status 0; only the output tells why.
		Assert.assertEquals(p.waitFor(), 0);
		String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);

		Assert.assertTrue(output.contains("Unable to add or update user. No available user licenses"), output);
		// No row with the name shows that nothing was written.
		Assert.assertEquals(((Number) SecurityFixture.value("SELECT COUNT(*) FROM TOSUSER WHERE NAME = ?", name)).intValue(), 0);
	}
}
