package com.brivelio.ta.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Locates the class path entry (directory, JAR or ZIP) that holds a given class by scanning
 * java.class.path in order; the first match wins.
 */
public class FindClassLocation 
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(FindClassLocation.class.getName()));	
	
  	/**
	 * Class could not be found on the class path
	 */
	public static final	int	NOT_FOUND = 0;
	/**
	 * Class found in the specified JAR file
	 */
	public static final int JAR_FILE =	1;
	/**
	 * Class found in the specified ZIP file
	 */
	public static final int ZIP_FILE =	2;
	/**
	 * Class found in the specified directory tree
	 */
	public static final int DIRECTORY =	3;

	/**
	 * Null until a match is found; found() depends on this staying null when nothing matches.
	 */
	private	String	theClassPath =		null;	
	/**
	 * Package prefix with '/' separators and a trailing '/', or empty for the default package,
	 * e.g. "com/brivelio/ta/util/".
	 */
	private	String	classPackageJarPath =	null;
	private	int	thePathType =		NOT_FOUND;

	/**
	 * Constructs an object to find the location of the
	 * specified class.
	 */
	public FindClassLocation(Class c)	
	{
		if (logger.isInfoEnabled())
      			logger.info(">>FindClassLocation(Class " + c.getName() + ")");		
		//get filename of class
		String className = stripPackage(c.getName());	
		String classPackagePath = packageToPath(c.getName());
		// JAR and ZIP entry names always use '/', whatever the platform separator is, so a
		// separate form is kept for archives.
		classPackageJarPath = packageToJarPath(c.getName());

		//Get class path from system property
		String classPath = System.getProperty("java.class.path");	
		//Create a class path StringTokenizer using 
		//classpath separator
		StringTokenizer tokenizer = 
			new StringTokenizer(classPath,File.pathSeparator);
		
		//Go through each item in the classpath until
		//we find the class
		Main_Loop:
		while (tokenizer.hasMoreTokens()) 
		{
			String item = tokenizer.nextToken();			
			File f = new File(item);
			// Directories are checked before the extension tests, so a directory whose name ends
			// in ".jar" is still treated as a directory.
			if (f.isDirectory()) 
			{
				//Looks like a directory			
				String testString = new String(item);
				//Add file separator if needed
				if (!testString.endsWith(File.separator))
					testString = testString + File.separator;
				// For com.x.Foo under "/cp" this tests "/cp/com/x/Foo.class" (with the platform
				// separator).
				File theClassFile = new File(testString + classPackagePath + className + ".class");
				if (theClassFile.exists()) 
				{
					// Stores the package directory, not the class path root, so callers can append
					// resource names directly.
					theClassPath = testString + classPackagePath;	
					thePathType = DIRECTORY;
					break Main_Loop;
				}
			} 
			else
			if (item.endsWith(".jar"))	//check what it is to save time
			{
				try 
				{
					JarFile jf = new JarFile(item);
					// The lookup is by exact name, so it is case-sensitive and has no leading '/'.
					ZipEntry ze = jf.getEntry(classPackageJarPath + className + ".class");
					jf.close();
					if (ze != null) 	
					{
						theClassPath = item;	
						thePathType = JAR_FILE;
						break Main_Loop;
					}
				} 
				catch (IOException ioe) 
				{
				       //If we get here, the class was not found, 
				       //It's OK for client to search another place
				}
			} 
			else
			if (item.endsWith(".zip")) 
			{
				try 
				{
					ZipFile zf = new ZipFile(item);
					ZipEntry ze = zf.getEntry(classPackageJarPath + className + ".class");
					zf.close();
					if (ze != null) 
					{
						theClassPath = item;
						thePathType = ZIP_FILE;
						break Main_Loop;
					}	
				} 
				catch (IOException ioe) 
				{
				       //If we get here, the class was not found, 
				       //It's OK for client to search another place
				}
			}//else
		}//while()				
	}//FindClassLocation
	
   	/**
	 * Returns true if the class location is successfully found
	 */
	public boolean found() 
	{
		if (logger.isInfoEnabled())
      			logger.info(">>found() boolean ret = "+(this.theClassPath!=null));		
		return	theClassPath	!=null;
	}
	
	/**
	 * Returns an integer describing the type of file on which the class
	 * was found.
	 */
	public int getClassPathType()	
	{
		if (logger.isInfoEnabled())
      			logger.info(">>getClassPathType() int ret = "+thePathType);		
		return	this.thePathType;
	}

	/**
	 * Returns the '/'-separated package prefix, which is also the prefix used inside archives.
	 */
	public String getClassPackage() 
	{
		if (logger.isInfoEnabled())
      			logger.info(">>getClassPathType() String ret = "+classPackageJarPath);		
		return	classPackageJarPath;  
	}

	/**
	 * Returns the classpath to the class.
	 */
	public String getClassPath()	
	{
		if (logger.isInfoEnabled())
      			logger.info(">>getClassPath() String ret = "+theClassPath);		
		return	this.theClassPath;  
	}
	
	/**
	 * Extracts the class filename from a full package name
	 */
	private	String	stripPackage(String fullName)
	{
		if (logger.isInfoEnabled())
      			logger.info(">>stripPackage(String " + fullName+")");
		String ret;
		int loc = fullName.lastIndexOf('.');
		if (loc == -1) 
			ret = fullName;
		else
			ret = fullName.substring(loc + 1);
		if (logger.isInfoEnabled())
      			logger.info(">>stripPackage() String ret="+ret);
		return ret;
	}
	
	/**
	 * Extracts the package name from a full package name
	 */
	private	String	getPackage(String fullName)
	{
		if (logger.isInfoEnabled())
      			logger.info(">>getPackage(String " + fullName+")");
		// Returns an empty string for a class in the default package; otherwise the prefix keeps
		// its trailing '.', e.g. "a.b.C" gives "a.b.".
		String result =	new String();
		int	loc = fullName.lastIndexOf('.');
		if (loc	== -1) 
			return new String();
		
		result =	fullName.substring(0,loc + 1);
		if (logger.isInfoEnabled())
      			logger.info(">>getPackage() String ret="+result);		
		return result;
	}
	
	private	String	packageToPath(String fullName)
	{
		if (logger.isInfoEnabled())
      			logger.info(">>packageToPath(String " + fullName+")");		
		return getPackage(fullName).replace('.',File.separatorChar);
	}

	private	String	packageToJarPath(String fullName)
	{
		if (logger.isInfoEnabled())
      			logger.info(">>packageToJarPath(String " + fullName+")");		
		return getPackage(fullName).replace('.','/');
	}
	
	/**
	 * Reads a named entry from the JAR or ZIP that was found. Returns null when the class was
	 * found in a directory or not at all, when the entry is missing, or when its size is zero or
	 * unknown.
	 */
	public byte[] getZipFileEntry(String entryName)
	{
		if (logger.isInfoEnabled())
      			logger.info(">>getZipFileEntry(String " + entryName+")");		
		if (thePathType	!= ZIP_FILE && thePathType != JAR_FILE)
			return null;	
		byte[] buffer = null;
		ZipFile zFile = null;
		try 
		{
			// The archive is reopened on each call.
			zFile = new ZipFile(this.theClassPath);
			//Find the zip entry with the name specified
			ZipEntry zEntry = zFile.getEntry(entryName);		
			if (zEntry == null)	//The entry doesn't exist
				return null;
			//Input stream allows us to read the entry
			InputStream	zInputStream = zFile.getInputStream(zEntry);
			//We need the size of the zip entry 
			//to know how big to make the buffer
			long len =	zEntry.getSize();	
			// getSize() returns -1 when the archive does not record the size, so such entries also
			// come back as null.
			if (len <= 0) 	//Empty entry or unknown size
				return null;
			// The cast limits usable entries to int range.
			buffer = new byte[(int)len];
			//Read the zip entry and store it in the buffer
			int off = 0;
			int n;
			while (off < buffer.length && (n = zInputStream.read(buffer, off, buffer.length - off)) > 0)
				off += n;
			if (off < buffer.length)	//Entry ended early
				buffer = null;
		} 
		catch	(IOException e) 
		{
				// If we get here, the class was not found, 
				// It's OK for client to search another place
		}
		finally
		{
			if (zFile != null)
			{
				try
				{
					zFile.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		if (logger.isInfoEnabled())
			logger.info(">>getZipFileEntry() byte[] ret="+buffer);		
		return buffer;  
	}
	
	public static void	main(String[] args)
	{		
		FindClassLocation loc = 
			new	FindClassLocation(FindClassLocation.class);	
		if (loc.found())	
		{
			switch (loc.getClassPathType())	
			{
				case JAR_FILE:	
					System.out.println("Jar File");	
				case ZIP_FILE:	
					System.out.println("Zip File");
					byte[] buffer = loc.getZipFileEntry(loc.getClassPackage()+"images"+System.getProperty("file.separator")+"mail.gif");
					ImageIcon sendIcon;
					if (buffer==null)
						new ImageIcon();
					else
						sendIcon = new ImageIcon(buffer);					
					break;
				case DIRECTORY:	
						System.out.println("Directory");
	   	 			System.out.println(loc.getClassPath()+"images"+System.getProperty("file.separator")+"mail.gif");
						sendIcon = new ImageIcon(loc.getClassPath()+"images"+System.getProperty("file.separator")+"mail.gif");
					break;
				default: 
					break;
			}
		}
		System.exit(0);
	}
}//FindClassLocation
