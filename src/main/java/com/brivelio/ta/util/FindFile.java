/*
 * Finds a file by walking the class path entries in order and returning the first place it exists,
 * either as a plain disk path or as a jar: URL into an entry under templates/javascripts/. Dots in
 * the requested name become directory separators for the disk lookup only; the jar lookup uses the
 * name as given. An empty string comes back when no entry matches.
 */
package com.brivelio.ta.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class FindFile 
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(FindFile.class.getName()));	
	/**
	 * Looks up the object's class name with extension "class", so for com.x.Foo the disk candidate
	 * is <entry>/com/x/Foo.class.
	 */
	public static String getPathToClass(Object o)
	{
		char fileSeparatorChar = System.getProperty("file.separator").charAt(0);
		String className = o.getClass().getName();
		String classPathName = className.replace('.',fileSeparatorChar)+".class";
		return getPath(className,"class");		
	}

	public static String getPathToFile(String f, String ext)
	{
		return getPath(f,ext);		
	}
	
	private static String getPath(String fileName,String ext)
	{
		String path = "";		
		String classPath = System.getProperty( "java.class.path" );
		String pathSeparator = System.getProperty("path.separator");
		char fileSeparatorChar = System.getProperty("file.separator").charAt(0);
		String classPathName = fileName.replace('.',fileSeparatorChar)+"."+ext;

		int i = 0;
		StringTokenizer st = new StringTokenizer(classPath, pathSeparator);
		while(st.hasMoreTokens())
		{
			String jarFile = st.nextToken();

            // Backslashes become forward slashes and a leading slash is added, so C:\lib\a.jar
            // with name x and extension js gives
            // jar:file:/C:/lib/a.jar!/templates/javascripts/x.js.
            String jarName = jarFile.replaceAll("\\\\", "/");
            if (!jarName.startsWith("/")) 
                    jarName = "/" + jarName;
            String jarURL = "jar:file:" + jarName + "!/" + "templates/javascripts/" + fileName + "." + ext;

			//
			//Look for the file itself, it might not be a jar file
			//
			String diskURL = jarFile + fileSeparatorChar + classPathName;
			File file = new File(diskURL);
            if (file.exists()) 
            {
            	if (logger.isEnabledFor(Level.INFO))
            		logger.info(">>getPath(Javascript template "+fileName+"."+ext+" loaded from disk location = "+diskURL+")");
                path = diskURL;
                break;
            }
			//
			//Look for the file in a jar file
			//
            try 
            {
                URL url = new URL(jarURL);
                JarURLConnection conn = (JarURLConnection)url.openConnection();
                // Opening the jar connects and fails with an IOException when the jar or the entry
                // is missing, which moves the search on to the next class path entry.
                conn.getJarFile(); 
                conn.getEntryName();
                path = jarURL;
            	if (logger.isEnabledFor(Level.INFO))
            		logger.info(">>getPath(Javascript template "+fileName+"."+ext+" loaded from jar location = "+jarURL+")");                                
                break;
            } 
            catch (MalformedURLException e)
            {
                //Not in this jar, try the next
            } 
            catch (IOException e)
            {
                //Not in this jar, try the next
            }
            i++;

		}
		return path;
	}
}//FindFile
