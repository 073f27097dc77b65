package com.brivelio.ta.util;

import java.util.UUID;

public class StringUtils {
	public static final String COMMA = ",";
	public static final String EMPTY_STRING = "";
		
	
	/**
	 * Return true if the given String reference is null or points to an empty String.
	 * 
	 */
	
	public static boolean isEmpty(String s){
		return s == null || s.length() == 0;
	}

	public static String generateValidUUIDBasedJavaIdentifier() {
		// A UUID may start with a digit, so a leading underscore is added; swapping hyphens for
		// underscores makes, for example, "_1b4e..._..." a valid identifier.
		String firstCharacter = "_";  // a UUID may start with a digit, which is not a valid identifier start
		
		String id = firstCharacter + UUID.randomUUID();
		
		id = id.replaceAll("-", "_");
		
		return id;
	}

	public static boolean isNullOrEmptyTrimmedString(String s) {
		if ( s == null ) {
			return true;
		}
		
		s = s.trim();
		
		if ( s.isEmpty() ) {
			return true;
		}
		
		return false;
	}

	public static String[] splitAndTrim(String str, String expr) {
		if ( str == null ) {
			return null;
		} else {
			str = str.trim();
			
			// expr is a regular expression, so metacharacters in it must be escaped; whitespace
			// around each separator is removed. For "a , b" and "," the result is ["a","b"].
			expr = "\\s*" + expr + "\\s*";
			
			return str.split(expr);
		}
	}
}
