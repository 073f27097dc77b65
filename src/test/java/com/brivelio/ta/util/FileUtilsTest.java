/*
 * Each test creates a file in the working directory, reads it back through one FileUtils method
 * and compares the text. It then deletes the file and asserts that it is gone. The content is a
 * single line with no separator, so readFile, which keeps every byte, and the line-joining readers
 * should all return it unchanged.
 */
package com.brivelio.ta.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.testng.Assert;
import org.testng.annotations.Test;

public class FileUtilsTest {
	
	/**
	 * Only checks that readFile completes on an empty file; its result is not asserted. A file
	 * left behind by an earlier run is reused.
	 */
	@Test
	public void  file_is_created_read_and_deleted() throws IOException { 
			
		String pathname ="testFile-1.txt";
		
		File testfile = new File(pathname);
		
		if (!testfile.exists()) {
				testfile.createNewFile();
		}
		FileUtils.readFile(testfile.getAbsolutePath());
		// Asserting both the delete and the absence means no test file is left to affect a later
		// run.
		Assert.assertTrue(testfile.delete());
		Assert.assertFalse(testfile.exists());

	}
	@Test
	public void  file_is_created_with_content_read_and_deleted() throws IOException { 
			
		String pathname ="testFile-2.txt";
			
		// The writer is closed before reading so that the buffered text reaches the file.
		BufferedWriter out = new BufferedWriter(new FileWriter(pathname));
		String content = "the quick brown fox jumped over the fence";
		out.write(content);
		out.close();
		
		File testfile = new File(pathname);
		String readcontent=null;
		
		readcontent=FileUtils.readFile(testfile.getAbsolutePath());
		// readFile returns the bytes exactly, so the strings are equal.
		Assert.assertEquals(content,readcontent);
		
		Assert.assertTrue(testfile.delete());
		Assert.assertFalse(testfile.exists());

	} 	
	@Test
	public void  file_is_created_via_path_with_content_read_and_deleted() throws IOException { 
			
		String pathname ="testFile-3.txt";
			
		BufferedWriter out = new BufferedWriter(new FileWriter(pathname));
		String content = "the quick brown fox jumped over the fence";
		out.write(content);
		out.close();
		
		File testfile = new File(pathname);
		String readcontent=null;	
		
		readcontent=FileUtils.readFileAsString(testfile);
		// The content has no line break, so dropping separators leaves it intact.
		Assert.assertEquals(content,readcontent);
		Assert.assertTrue(testfile.delete());
		Assert.assertFalse(testfile.exists());

	} 		
	@Test
	public void  file_is_created_via_name_with_content_read_and_deleted() throws IOException { 
			
		String pathname ="testFile-4.txt";
			
		BufferedWriter out = new BufferedWriter(new FileWriter(pathname));
		String content = "the quick brown fox jumped over the fence";
		out.write(content);
		out.close();
		
		File testfile = new File(pathname);
		String readcontent=null;	
		
		// Exercises the String overload with an absolute path.
		readcontent=FileUtils.readFileAsString(testfile.getAbsolutePath());
		Assert.assertEquals(content,readcontent);
		Assert.assertTrue(testfile.delete());
		Assert.assertFalse(testfile.exists());

	} 		
	@Test
	public void  file_is_created_content_read_as_stream_and_deleted() throws IOException { 
			
		String pathname ="testFile-5.txt";
			
		BufferedWriter out = new BufferedWriter(new FileWriter(pathname));
		String content = "the quick brown fox jumped over the fence";
		out.write(content);
		out.close();
		
		File testfile = new File(pathname);
		// readInputStreamAsString also closes this stream, so the later close is a second close of
		// an already closed FileInputStream.
		FileInputStream fis = new FileInputStream(testfile);
		
		String readcontent=null;	
		
		readcontent=FileUtils.readInputStreamAsString(fis);
		fis.close();
		Assert.assertEquals(content,readcontent);
		Assert.assertTrue(testfile.delete());
		Assert.assertFalse(testfile.exists());

	}   		
	@Test
	public void  file_is_created_content_save_as_string_and_deleted() throws IOException { 
			
		String pathname ="testFile-6.txt";
			
		File file = new File(pathname);
		
		String content = "the quick brown fox jumped over the fence";
		// Writing here goes through saveStringToFile, so the test is a round trip with
		// readFileAsString.
		FileUtils.saveStringToFile(content,file);
 
		File testfile = new File(pathname);
		
		String readcontent=null;	
		
		readcontent=FileUtils.readFileAsString(testfile);
		Assert.assertEquals(content,readcontent);
		Assert.assertTrue(testfile.delete());
		Assert.assertFalse(testfile.exists());

	}   	
}
