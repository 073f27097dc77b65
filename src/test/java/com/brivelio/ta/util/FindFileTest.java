package com.brivelio.ta.util;

import java.io.File;

import org.testng.Assert;
import org.testng.annotations.Test;

public class FindFileTest {

	@Test
	public void finds_the_class_file_of_an_object() {
		String path = FindFile.getPathToClass(this);
		// The path must end in this class's file name and name an existing file.
		Assert.assertTrue(path.endsWith("FindFileTest.class") && new File(path).isFile(), path);
	}
}
