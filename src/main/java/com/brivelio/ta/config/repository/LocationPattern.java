package com.brivelio.ta.config.repository;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public enum LocationPattern {
	/*
	 * path - a file name made of word characters, spaces or '-', ending in .xml.
	 * profilePath - such a file directly inside a profiles folder, e.g. profiles/default.xml.
	 * name - a sequence of word characters, spaces or '-'.
	 */
	
	 path("(\\w|\\s|-)+\\.xml$"),
	 /**
	  * The negative lookahead forbids any further "/" after "profiles/", so only files directly in
	  * that folder match. The folder must start the string, with an optional leading "/", so
	  * "x/profiles/a.xml" does not match.
	  */
	 profilePath("^(\\/?)profiles\\/(?!.*\\/)(\\w|\\s|-)+\\.xml$"),
	 name("^(\\w|\\s|-)+");
	
	 /**
	  * Patterns are compiled once at class load, keyed by their regex text.
	  */
	 private static final Map<String,Pattern> lookup = new HashMap<String,Pattern>();
	 static
	 {
	     for(LocationPattern m : EnumSet.allOf(LocationPattern.class))
	          lookup.put(m.pattern, Pattern.compile(m.pattern));
	 }

	 private String pattern;
	 
	 public Pattern get() { 
		 return  lookup.get(pattern); 
	 }
	 
	 public boolean matches(String str){ 
		 // matches() needs the whole string to match, so the "^" and "$" anchors add nothing here.
		 // get() exposes the same compiled pattern for find-style use.
		 return  lookup.get(pattern).matcher(str).matches(); 
	 }
	 
	 private LocationPattern(String pat) {
		 pattern = pat;
	 }
}
