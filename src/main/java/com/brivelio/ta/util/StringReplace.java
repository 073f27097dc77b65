/*
 * Command-line tool and static helpers that rewrite text. main reads the named file into a String,
 * replaces each occurrence of the second argument with the third, and writes the result back over
 * the same file. When the search string contains "ta.home=", replace and replaceFirst route to
 * replaceLine instead, which cuts the text after the first match and appends the new value.
 * Otherwise they route to the general replace with whole-word matching off. A wrong argument
 * count, a path that is not a file, or any exception during load, replace or save prints a message
 * and exits with status 1.
 */
package com.brivelio.ta.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

public class StringReplace {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(StringReplace.class.getName()));
    
    public static final int NOT_FOUND = -1;
    
	public static void main(String[] args)
	{
		if (logger.isInfoEnabled()) {
			logger.info(">>main(String[] args)");
	    }
		// usage calls System.exit, so execution never goes on with fewer or more than three
		// arguments.
		if (args.length != 3)
			usage();
		
		File file = new File(args[0]);
		
		if (!file.isFile())
			error("*Not a file: " + args[0]);
		
		String oldString = args[1];
		String replaceString = args[2];

		try
		{
			String str = loadToString( file );

			String strNew = replace( str, oldString, replaceString );
			
			save( file, strNew );
		}
		catch (Exception e)
		{
			error("*Error: " + e);
		}
	}
	

	public static String replace(String str, String old, String replace) {
		
		if (logger.isInfoEnabled()) {
			logger.info(">>replace(String str, String old, String replace)");
	    }
		String ret ;
		// Example: old "ta.home=" on text "a\nta.home=x\nb=1" gives "a\nta.home=" followed by the
		// replacement, so the old value and every later line are dropped.
		if ( old.indexOf("ta.home=") != -1 ){
			// the line works only for ta.cfg!
			ret = replaceLine( str, old, replace, false);
		}
		else{
			ret = replace( str, old, replace, false, false);
		}
		
		return ret;
	}

	public static String replaceFirst(String str, String old, String replace) {
			
			if (logger.isInfoEnabled()) {
				logger.info(">>replace(String str, String old, String replace)");
		    }
			String ret ;
			if ( old.indexOf("ta.home=") != -1 ){
				// the line works only for ta.cfg!
				ret = replaceLine( str, old, replace, false);
			}
			else{
				ret = replace( str, old, replace, false, true);
			}
			
			return ret;
		}

	
	/**
	 * @param wholeWord substitutes only words
	 */
	public static String replace( String str, String old, String replace, boolean wholeWord, boolean firstOccuranceOnly ) {

		if (logger.isInfoEnabled()) {
			logger.info(">>replace(String " + str + ", String " + old + ", String " + replace + ")" );
	    }

		// An empty old would match at every index without fromIndex advancing, so the loop below
		// would never end. That case, null arguments and identical old and new values all return
		// the input unchanged.
		if ( old == null || replace == null || old.equals( replace ) || old.equals("") )
			return str;
					
		int oldLen = old.length();
		
		StringBuffer sb = new StringBuffer();
		int index;
		int fromIndex = 0;
		
		while ( (index=str.indexOf( old, fromIndex)) != -1 ) {

			boolean literal = true;
			
			// we are only going to replace complete words...

			if ( wholeWord ){
				// Whole-word mode keeps a match as it is when a letter touches either end. Only
				// letters count, so digits or underscores beside it still allow replacement: old
				// "cat" inside "cats" stays, but inside "cat1" it is replaced.
				if ( index == 0 ) {
					// begin the token
					if ( index+oldLen == str.length() || Character.isLetter(str.charAt(index+oldLen)) )
						literal = false;
				}
				else if ( index+oldLen == str.length() ) {
					// at the end of the string...
					if ( Character.isLetter(str.charAt(index-1)) )
						literal = false;
				}
				else if ( Character.isLetter(str.charAt(index-1)) || Character.isLetter(str.charAt(index+oldLen)) )
					literal = false;
			}
			
			sb.append( str.substring(fromIndex, index) );

			if ( literal ) 
				sb.append( replace );
			else
				sb.append(old);
				
			// Searching resumes after the match, so matches never overlap and inserted text is
			// never searched again: replacing "a" by "aa" in "aa" gives "aaaa".
			fromIndex = index + oldLen;				
			
			if(firstOccuranceOnly)
				break;
			
		}
			
		// Copies the tail after the last match, or the whole string when nothing matched.
		sb.append( str.substring(fromIndex, str.length()) );
			
		return sb.toString();
	}
	
	
	
	/**
	 * Replaces everything after the first occurrence of old with replace;
	 * backslashes in replace are turned into "//".
	 * Only works for the ta.cfg setting!
	 */
	public static String replaceLine( String str, String old, String replace, boolean wholeWord ) {

		if (logger.isInfoEnabled()) {
			logger.info(">>replace(String " + str + ", String " + old + ", String " + replace + ")" );
	    }

		if ( old == null || replace == null || old.equals( replace ) || old.equals("") )
			return str;
		
		String StrStart;
		String StrEnd;	
		while ( replace.indexOf("\\")!=-1 ) { 
			StrStart= replace.substring(0,replace.indexOf("\\"));
			StrEnd = replace.substring(replace.indexOf("\\")+1,replace.length());
			replace = StrStart + "//"+ StrEnd;	
		}
					
		int start = str.indexOf(old);
		if ( start == NOT_FOUND )
			return str;
		str = str.substring(0,start);
		str = str + old+replace;
			
		return str;
	}
	
	
	private static void usage()
	{
		if (logger.isInfoEnabled()) {
			logger.info(">>usage()" );
	    }
		System.out.println("Usage: < file> <oldString> <replaceString>");
		System.exit(1);
	}

	private static void error( String msg)
	{
		if (logger.isInfoEnabled()) {
			logger.info(">>error(" + msg + ")" );
	    }
		System.err.println( msg );
		System.exit(1);
	}
	
	private static String loadToString(File file) throws Exception {

		if (logger.isInfoEnabled()) {
			logger.info(">>loadToString(File" + file +  ")" );
	    }
		// The buffer is sized from the file length in bytes; a file with multi-byte characters
		// holds fewer chars, so only the chars actually read are kept.
		char[] chars = new char[(int)file.length()];	
		BufferedReader in = new BufferedReader( new FileReader(file));
		
		int read = in.read(chars);
		in.close();
		// read returns -1 for an empty file, and Math.max turns that into an empty string instead
		// of an exception.
		return new String(chars, 0, Math.max(read, 0));
	}
	
	private static void save(File file, String str) throws IOException {

		char[] cArr = str.toString().toCharArray();

		// save file
		BufferedWriter out = new BufferedWriter( new FileWriter(file) );
		// FileWriter truncates the file before writing and, like FileReader on load, uses the
		// platform default charset.
		out.write(cArr);
		out.close();
	}	
}
