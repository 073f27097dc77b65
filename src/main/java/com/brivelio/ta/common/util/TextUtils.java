package com.brivelio.ta.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class contains convenience methods for common formatting of strings.
 */
public final class TextUtils {

  /** Holds a category for logging output to this class. */
  private static final Logger LOGGER = Logger.getLogger(TextUtils.class);

  /**
   * The constant containing the escaped sequence for single quote in Strings.
   */
  private static final String ESC_SINGLEQUOTE = "&#39;";

  /**
   * The String whose length of single tab.
   */
  public static final String SINGLE_TAB = "    ";  // If the number of spaces change below, please change it here too.

  /**
   * The String whose length of double tab.
   */
  public static final String DOUBLE_TAB = "        "; // If the number of spaces change above, please change it here too.

  /**
   * The system default line separator.
   */
  public static final String LS = System.getProperty("line.separator");

  /**
   * The system default path separator.
   */
  public static final String PS = System.getProperty("path.separator");

  /**
   * The system default file separator.
   */
  public static final String FS = System.getProperty("file.separator");

  /**
   * The comma.  Useful when post processing StringBuffers.
   */
  public static final String COMMA = ",";
  
  /**
   * The constant containing the shortexcaped sequence for lessthan sign in Strings.
   * We use a short version to handle circumstances where the escaped version could
   * be malformed as input is truncated.
   */
  private static final String ESC_LESSTHANSIGN_SHORT = "&lt";

  /**
   * The constant containing the shortexcaped sequence for greaterthan sign in Strings.
   * We use a short version to handle circumstances where the escaped version could
   * be malformed as input is truncated.
   */
  private static final String ESC_GREATERTHANSIGN_SHORT = "&gt";

  /**
   * Method to append a map of contents to the specified StringBuffer.
   */
  public static StringBuffer appendMap(Map map,
                                       StringBuffer sb) {

    for (Iterator keys = map.keySet().iterator(); keys.hasNext();) {
      // Each entry is written as "key: value" followed by the line separator, with values looked
      // up by the original key object.
      Object keyObject = keys.next();
      String key = String.valueOf(keyObject);
      // key
      sb.append(key + ": ");

      // value may be null, so check accordingly.
      Object objectValue = map.get(keyObject);
      // A null value is written as the text "null".
      String value = "null";
      if (objectValue != null) {
        value = objectValue.toString();
      }
      sb.append(value + LS);
    }

    return sb;
  }

  /**
   * Comparison method for strings, which ignores any whitespace.
   *
   * @param  str1  the first string to be compared
   * @param  str2  the second string to be compared
   */
  public static boolean equalsIgnoreWhitespace(final String str1, final String str2) {
    final String str1NoWhitespace = removeWhitespace(str1);
    final String str2NoWhitespace = removeWhitespace(str2);
    // removeWhitespace maps null to "", so null and an all-whitespace string compare as equal.
    return str1NoWhitespace.equals(str2NoWhitespace);
  }

  /**
   * Removes any whitespace from the passed String,
   * including any newline characters.
   *
   * @param  str  the string
   * @return      the string without any whitespace, useful for comparisons
   * where white space is not considered significant.
   */
  public static String removeWhitespace(String str) {
    final StringBuffer sb = new StringBuffer();
    // Null or empty input yields "" rather than null.
    if (str == null || str.equals("")) {
      return sb.toString();
    }
    final int strLen = str.length();
    for (int i = 0; i < strLen; i++) {
      final char chr = str.charAt(i);
      // Character.isWhitespace covers spaces, tabs and line breaks, so a multi-line string
      // collapses onto one line.
      if (!Character.isWhitespace(chr)) {
        sb.append(chr);
      }
    }
    return sb.toString();
  }

  /**
   * Method to format a template message, replacing {n} type munge points in the message
   * with the elements of the arguments array.
   *
   * @param pattern     String template message whose replacements munge points are represented as {0}, {1} etc.
   * @param args        Object[] array with the replacements for each munge point.  It is converted to a string before
   * insertion into the formatted message.  Any null elements are replaced with the empty string value "".
   */
  public static String formatMessage(final String pattern,
                                     final Object[] args)
  {
    /*
     * Treat null argument elements separately, replacing them with the empty string to enable
     * nested or multiple calls to formatMessage.
     */
    final Object[] safeArgs = new Object[args.length];
    for( int i = 0; i < args.length; i++ ) {
    	if( args[i] != null ) {
    		safeArgs[i] = args[i];
    	} else {
    		// A null element becomes "" rather than the text "null", so the result can be fed into
    		// another formatMessage call.
    		safeArgs[i] = "";
    	}
    }

    // MessageFormat treats single quotes in the pattern as quoting, so a literal apostrophe must
    // be written as two.
    return MessageFormat.format( pattern, safeArgs );
  }

  /**
   * Returns a String with all occurrences of single quote replaced by its escaped sequence.
   * @param inputString
   *          the String to be escaped
   * @return the String with escaped sequence instead of '
   */
  public static String escapeSingleQuote(final String inputString) {
    // The pattern "'" has no regex metacharacters, and the replacement has no '$' or '\'. Every
    // apostrophe becomes "&#39;".
    return inputString.replaceAll("'", TextUtils.ESC_SINGLEQUOTE);
  }


  /**
   * This method returns escapes a String in order to avoid SQL injection.
   *
   * @param sqlString the String to be escaped
   * @return the escaped String
   */
  public static String escapeSQL(final String sqlString) {

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>escapeSQL(" + sqlString + ")");
    }

    String escapedSQLString = null;
    if (sqlString == null) {
      // Null input is returned as null; only the entry log line is written.
      return (null);
    }

    // Doubling each quote keeps it literal inside an SQL string literal. Example: "O'Neil" becomes
    // "O''Neil".
    escapedSQLString = StringUtils.replace(sqlString, "'", "''");

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<escapeSQL(String) returnValue = " + escapedSQLString);
    }

    return (escapedSQLString);
  }

  /**
   * This method escapes a String in order to avoid html injection.
   *
   * @param value the String to be escaped
   * @return the escaped String
   */
  public static String escapeHTML(final String value) {

    String tempValue = value;
    String encodedString = null;

    if (tempValue == null || tempValue.length() == 0) {
      // Null and empty input are returned unchanged.
      return (tempValue);
    }

    // Check and unescape if & found in the string.
    if (tempValue.indexOf('&') != -1) {
      // Unescaping first keeps already-escaped input from being escaped twice. Example: "&amp;"
      // comes out as "&amp;", not "&amp;amp;".
      tempValue = TextUtils.unescapeHTML(tempValue);
    }

    // Check if string contains shortexcaped version of lessthan/greaterthan symbol.
    if (tempValue.startsWith(TextUtils.ESC_LESSTHANSIGN_SHORT)
        && tempValue.endsWith(TextUtils.ESC_GREATERTHANSIGN_SHORT)) {

      // If case above is true, then we re-escape the String, but not including any enclosing
      // shortexcaped sequences.
      encodedString = TextUtils.ESC_LESSTHANSIGN_SHORT
          + StringEscapeUtils.escapeHtml4(tempValue.substring(3, tempValue
              .length() - 3)) + TextUtils.ESC_GREATERTHANSIGN_SHORT;

    } else {
      encodedString = StringEscapeUtils.escapeHtml4(tempValue);
    }

    // Sanitize again to replace any single quotes "'" symbol with "&#39;".
    encodedString = TextUtils.escapeSingleQuote(encodedString);

    return encodedString;
  }

  /**
   * This method unescapes a String. 
   *
   * @param value the String to be unescaped 
   * @return the unescaped String 
   */
  private static String unescapeHTML(String value) {

    if (value == null || value.length() == 0) {
      return (value);
    }
    // Null and empty input are returned unchanged.
    return (StringEscapeUtils.unescapeHtml4(value));
  }

  /**
   * This method escapes a String in order to avoid html injection.
   * This method escapes a string that is included in a url link in order 
   * to avoid html injection.
   *
   * @param forURL the String to be encoded 
   * @return the escaped String
   */
  public static String encodeForURL (String forURL) {
    String result = null;
    if (forURL != null) {
      try {
        // This is form encoding: a space becomes "+" and other reserved characters become %XX
        // UTF-8 bytes.
        result = URLEncoder.encode(forURL,"UTF-8");        
      } catch (UnsupportedEncodingException e) {
        // The encoding name is fixed, so this branch applies only if the runtime lacks UTF-8. In
        // that case the method returns null.
        LOGGER.error("Unable to Encode the URL", e);
      }      
    }

    // A null input gives a null result.
    return result;
    
  }  /* end encodeForURL */  
  
}  /* end TextUtils */
