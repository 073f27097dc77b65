package com.brivelio.ta.security.control;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Runs the licence tool as its own program and checks that it refuses: a licence whose signatures
 * were not made with the vendor key is reported invalid, and signing fails for want of that key.
 */
public class LicenseCreateToolTest {

	/**
	 * The tool runs in its own JVM so that its exit code and console output can be checked as a
	 * user would see them.
	 */
	@Test
	public void tampered_licence_is_reported_invalid_and_signing_is_refused() throws Exception {
		File dir = Files.createTempDirectory("lictool").toFile();
		File log4j = new File(dir, "log4j.properties");
		// Everything at INFO goes to the console, and so into out.txt, where the assertions look.
		write(log4j, "log4j.rootLogger=INFO, con\n"
				+ "log4j.appender.con=org.apache.log4j.ConsoleAppender\n"
				+ "log4j.appender.con.layout=org.apache.log4j.PatternLayout\n"
				+ "log4j.appender.con.layout.ConversionPattern=%m%n\n");
		// a licence with a signature of the right length that the vendor key never made
		String forged = Base64.getEncoder().encodeToString(new byte[128]);
		File lic = new File(dir, "lic.xml");
		write(lic, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<brivelio-license>\n"
				+ "  <license-group product=\"TA\" licensee=\"Test Ltd\" users=\"50\" expiration=\"never\""
				+ " user-created-by=\"tester\" host-created-on=\"localhost\" creation-date=\"01/01/2024\""
				+ " signature=\"" + forged + "\">\n"
				+ "    <license component=\"EJB\" features=\"a, b\" expiration=\"never\" units=\"1\" signature=\"" + forged + "\"/>\n"
				+ "  </license-group>\n</brivelio-license>\n");

		Result verify = run(dir, log4j, "-f", lic.getPath(), "-v");
		// A licence that fails verification still exits 0. The failure shows only in the output.
		Assert.assertEquals(verify.exit, 0, verify.output);
		Assert.assertTrue(verify.output.contains("**INVALID License: Signature incorrect"), verify.output);
		Assert.assertFalse(verify.output.contains("License is valid"), verify.output);

		Result sign = run(dir, log4j, "-f", lic.getPath(), "-s");
		// Signing without the key exits 1.
		Assert.assertEquals(sign.exit, 1, sign.output);
		Assert.assertTrue(sign.output.contains("Unable to sign license file"), sign.output);
		Assert.assertTrue(sign.output.contains("LIC_PRIVATEKEY"), sign.output);
		Assert.assertFalse(sign.output.contains("Successfully signed"), sign.output);
		File signed = new File(dir, "licSigned.xml");
		// An empty file is tolerated; a signed file with content is not.
		Assert.assertTrue(!signed.exists() || signed.length() == 0, "no signed licence may be written");
	}

	private static final class Result {
		int exit;
		String output;
	}

	private static Result run(File dir, File log4j, String... args) throws Exception {
		// Outside Surefire the property is missing, and the test's own class path is used instead.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"-Dlog4j.configuration=" + log4j.toURI(),
				// the tool first asks a host named in its code for the signing keystore: point
				// that request at this machine (a closed port) instead
				"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=1",
				LicenseCreateTool.class.getName()));
		cmd.addAll(Arrays.asList(args));
		File out = new File(dir, "out.txt");
		// stderr is merged into stdout and written to a file, so the child never blocks on a full
		// pipe.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(out).start();
		Result r = new Result();
		// There is no timeout: a tool that hangs also hangs the test.
		r.exit = p.waitFor();
		r.output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		return r;
	}

	private static void write(File f, String s) throws IOException {
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}
}
