package com.brivelio.ta.util.encoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.testng.Assert;
import org.testng.annotations.Test;

public class EncodingUtilityTest {

	@Test
	public void directoriesInAnArchiveOrInTheEncodedFolderAreHandled() throws Exception {
		File dir = Files.createTempDirectory("encoding").toFile();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Bytes written to the zip are uuencoded into the buffer as they pass through.
		OutputStream os = EncodingUtility.encode(bytes, EncodingType.UUENCODE);
		ZipOutputStream zip = new ZipOutputStream(os);
		zip.putNextEntry(new ZipEntry("sub/"));
		zip.putNextEntry(new ZipEntry("sub/a.txt"));
		zip.write("text".getBytes("UTF-8"));
		// Closing the zip also closes the encoding stream beneath it, before the buffer is read.
		zip.close();

		// The directory entry comes first, yet the returned file is the plain file inside it.
		File first = EncodingUtility.decodeFile(bytes.toString(), dir);
		Assert.assertEquals(first, new File(dir, "sub" + File.separator + "a.txt"));
		Assert.assertEquals(new String(Files.readAllBytes(first.toPath()), "UTF-8"), "text");

		// dir now holds the subdirectory "sub"; only its plain files would be encoded.
		Files.write(new File(dir, "b.txt").toPath(), "b".getBytes("UTF-8"));
		Assert.assertTrue(EncodingUtility.encodeFile(dir, false).length() > 0);
	}
}
