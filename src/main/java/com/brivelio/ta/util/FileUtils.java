/*
 * Reads files and streams into strings, writes a string to a file, and rewrites resource URIs that
 * use the wsjar, zip or vfs protocols into jar form. Both readFileAsString overloads open a
 * FileInputStream and pass it to readInputStreamAsString, which joins the lines without
 * separators. readFile instead reads the raw bytes through RandomAccessFile and keeps every byte.
 * For vfs URIs, transformURItoJarProtocolIfNeeded calls getResourceRealPath, which rebuilds the
 * path under the ta.home property.
 */
package com.brivelio.ta.util;

import com.brivelio.ta.common.configuration.TaProperties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.log4j.Logger;

public class FileUtils {

	private final static Logger LOG = Logger.getLogger(LogUtils.loggerName(FileUtils.class.getName()));

	private static final String URL_PROTOCOL_JAR = "jar";

	private static final String URL_PROTOCOL_WSJAR = "wsjar";

	private static final String URL_PROTOCOL_FILE = "file";

	private static final String URL_PROTOCOL_ZIP = "zip";

	private static final String URL_PATH_JAR_IDENTIFIER = ".jar!";

	private static final String URL_PROTOCOL_VFS = "vfs";

	public static String UTF_8 = "UTF-8";

	public static String readFileAsString(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		return readInputStreamAsString(is);
	}

	public static String readFile(String fileName) throws IOException {
		String returnString = null;
		RandomAccessFile test = null;
		try {
			test = new RandomAccessFile(fileName, "r");
			long fileSize = test.length();
			byte[] byteArray = new byte[(int) fileSize];
			test.read(byteArray);
			// Decodes with the platform default charset and keeps line breaks, so for multi-line
			// files this result differs from readFileAsString.
			returnString = new String(byteArray);
		} finally {
			if (test != null) {
				test.close();
			}
		}
		return returnString;
	}

	public static String readFileAsString(String fileName) throws IOException {

		InputStream is = new FileInputStream(fileName);
		return readInputStreamAsString(is);
	}

	/**
	 * Closing the BufferedReader also closes the given stream, so the caller's stream is closed on
	 * return. An empty stream yields an empty string.
	 */
	public static String readInputStreamAsString(InputStream is) throws IOException {

		StringBuffer sb = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is));

			String line = null;
			sb = new StringBuffer();

			// line separators are not kept
			while ((line = br.readLine()) != null) {
				// For input "a\r\nb\n" the loop appends "a" and then "b", so the result is "ab".
				sb.append(line);
			}
			
		} finally {
			if (br != null) {
				br.close();
			}

		}
		return sb.toString();
	}

	/**
	 * FileWriter creates the file or truncates an existing one and encodes with the platform
	 * default charset. The same File is returned for chaining.
	 */
	public static File saveStringToFile(String str, File file) throws IOException {
		
		FileWriter writer = null;
		BufferedWriter bufWriter = null;
		try{
			
			writer = new FileWriter(file);
			
			bufWriter = new BufferedWriter(writer);				
			bufWriter.write(str);
			
		} finally {
			// Closing the BufferedWriter flushes the text and closes the underlying writer. The
			// second close still closes the writer when the BufferedWriter was never created.
			if (bufWriter != null) {
				bufWriter.close();
			}
			if (writer != null) {
				writer.close();
			}
		}
		return file;
	}

	/**
	 * Method to convert one URI into JAR protocol for further usage
	 * 
	 * @param jarURI the URI to convert
	 * @return the URI using the jar protocol, or the given URI if no conversion applies
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public static URI transformURItoJarProtocolIfNeeded(URI jarURI) throws URISyntaxException, IOException {

		// Any other protocol, such as plain jar or file, falls through and is returned unchanged.
		URI uriWithJarProtocol = jarURI;
		
		URL url = jarURI.toURL();
		String protocol = url.getProtocol();
		// special handling for wsjar, zip and vfs protocols
		if (protocol.startsWith(URL_PROTOCOL_WSJAR)) {

			// Only the protocol changes; host, port and path are carried over as they are.
			URL updatedURL = new URL(URL_PROTOCOL_JAR, url.getHost(), url.getPort(), url.getPath());
			uriWithJarProtocol = updatedURL.toURI();

		} else if (protocol.startsWith(URL_PROTOCOL_ZIP) && url.getPath().contains(URL_PATH_JAR_IDENTIFIER)) {

			// A zip URL is converted only when its path contains ".jar!", for example
			// zip:/app/x.jar!/a.txt becomes jar:file:/app/x.jar!/a.txt.
			URL updatedURL = new URL(URL_PROTOCOL_JAR, url.getHost(), url.getPort(), URL_PROTOCOL_FILE + ":"
					+ url.getPath());
			uriWithJarProtocol = updatedURL.toURI();
		} else if(protocol.startsWith(URL_PROTOCOL_VFS)) {

			// For vfs, the path from "/lib/" onward is placed under ta.home. Then "!" is added
			// after every ".jar" extension that ends a path segment.
			String realLocationURL = getResourceRealPath(url.toString());
			// For example "/ta/lib/a.jar/pkg/R.class" becomes "/ta/lib/a.jar!/pkg/R.class", while
			// "a.jarx" is left alone because the lookahead needs "/" or the end of the string.
			realLocationURL = realLocationURL.replaceAll("\\." + URL_PROTOCOL_JAR + "(?=/|$)", "." + URL_PROTOCOL_JAR + "!");
			URL updatedURL = new URL(URL_PROTOCOL_JAR, url.getHost(), url.getPort(), URL_PROTOCOL_FILE + ":"
					+ realLocationURL);
			uriWithJarProtocol = updatedURL.toURI();
		}
		
		return uriWithJarProtocol;
	}

	/**
	 * Example: with ta.home "C:\ta", the path "vfs:/x/app.ear/lib/a.jar/R.class" gives
	 * "/C:/ta/lib/a.jar/R.class". lastIndexOf picks the last "/lib/". A path without "/lib/" makes
	 * substring(-1) throw StringIndexOutOfBoundsException.
	 */
	private static String getResourceRealPath(String aPath) throws IOException {
        
		if (LOG.isDebugEnabled())
        	LOG.debug("The path returned by ClassLoader.getResouce: " + aPath);

        // Get the application's absolute path and modify it if need be ...
        StringBuilder taHome = new StringBuilder(TaProperties.getInstance().getProperty("ta.home").replaceAll("\\\\", "/"));
        // The leading slash makes "file:" plus this path an absolute path even when the home
        // starts with a drive letter.
        if (!taHome.toString().startsWith("/")) {
        	taHome.insert(0,"/");
        }
        String jarPath = aPath.substring(aPath.lastIndexOf("/lib/"));
        String realPath = taHome + jarPath;
        if (LOG.isDebugEnabled())
        	LOG.debug("The real resource path: " + realPath);
        return realPath;
	}
}
