package com.brivelio.ta.util;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.testng.Assert;
import org.testng.annotations.Test;

public class StringReplaceTest {

	@Test
	public void main_replaces_text_in_file_in_place() throws Exception {
		File file = File.createTempFile("stringreplace", ".cfg");
		Charset cs = Charset.defaultCharset();
		try {
			Files.write(file.toPath(), "owner=Jos\u00e9 Jos\nhost=Jos\n".getBytes(cs));
			StringReplace.main(new String[] {file.getPath(), "Jos", "Ann"});
			// Every occurrence is replaced, including one right before a non-ASCII character, and
			// the rest of the file is kept.
			Assert.assertEquals(new String(Files.readAllBytes(file.toPath()), cs), "owner=Ann\u00e9 Ann\nhost=Ann\n");

			// the ta.cfg form: everything after "ta.home=" is replaced, backslashes become "//"
			Files.write(file.toPath(), "ta.env=local\nta.home=/old/home\n".getBytes(cs));
			StringReplace.main(new String[] {file.getPath(), "ta.home=", "C:\\ta"});
			// The key stays, and the file then ends with no trailing newline.
			Assert.assertEquals(new String(Files.readAllBytes(file.toPath()), cs), "ta.env=local\nta.home=C://ta");
		} finally {
			// Runs whatever the outcome, so no temp file is left behind.
			file.delete();
		}
	}
}
