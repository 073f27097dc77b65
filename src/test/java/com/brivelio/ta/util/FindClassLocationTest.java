package com.brivelio.ta.util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.testng.Assert;
import org.testng.annotations.Test;

public class FindClassLocationTest {

	@Test
	public void reads_a_compressed_entry_whole() throws Exception {
		File jar = File.createTempFile("findclass", ".jar");
		jar.deleteOnExit();
		// Too large for a single read; seed 1 gives the same bytes each run.
		byte[] data = new byte[200000];
		new Random(1).nextBytes(data);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
			// An empty entry for this class, so its class file is found in this jar.
			out.putNextEntry(new ZipEntry(getClass().getName().replace('.', '/') + ".class"));
			out.putNextEntry(new ZipEntry("data.bin"));
			out.write(data);
		}
		String classPath = System.getProperty("java.class.path");
		// The class path names only the test jar; the old value is restored in finally.
		System.setProperty("java.class.path", jar.getPath());
		try {
			Assert.assertEquals(new FindClassLocation(getClass()).getZipFileEntry("data.bin"), data);
		} finally {
			System.setProperty("java.class.path", classPath);
		}
	}
}
