package com.brivelio.ta.util;

import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Configuration;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.xerces.util.XMLChar;

/*
 * Class used to validate XML strings for invalid characters
 */
public class XmlValidator {

    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(XmlValidator.class
	    .getName()));

    /* The category under which all our application level config items are located */
    public static final String CHECK_FOR_INVALID_XMLCHARACTERS_APPLICATION_CATEGORY = "CheckForInvalidXMLCharacters";
    
    
    public static final String CUSTOM_INVALID_CHARS = "CustomInvalidHexChars";
    public static final String SPACE = " ";

    private static ArrayList<Character> customEscapeChars;
    /**
     * Checks if the int passed in represents a valid character. If so, return
     * true, false otherwise.
     */
    public static boolean isValidXmlCharacter(int character) {
	if (logger.isInfoEnabled()) {
		logger.info("isValidXmlCharacter(int=" + character + ") - start");
	}

	boolean retValue = true;
	ArrayList<Character> customChars = getConfiguredEscapedChars();
	if( customChars != null) {
	    // The int is narrowed to char before the lookup, so only the low 16 bits are compared
	    // against the configured characters.
	    if (customChars.contains( (char) character )) {
		if(logger.isInfoEnabled())
		    logger.info("Escaping custom char : "+Integer.toHexString(character) );
		retValue = false;
	    }
	}
	// Configured characters are rejected before the standard XML character check runs, so they
	// count as invalid even when XML allows them.
	if(retValue )
	    retValue = XMLChar.isValid(character);
	
	if (logger.isInfoEnabled()) {
		logger.info("isValidXmlCharacter(int) - end - return value=" + retValue);
	}
	return retValue;
    }

    /**
     * returns true if its not a valid xml character
     */
    public static boolean isInvalidXmlCharacter(int character) {
	if (logger.isInfoEnabled()) {
		logger.info("isInvalidXmlCharacter(int=" + character + ") - start");
	}

	boolean retValue = !isValidXmlCharacter(character);
	
	if (logger.isInfoEnabled()) {
		logger.info("isInvalidXmlCharacter(int) - end - return value=" + retValue);
	}
	return retValue;
    }

    public static String removeInvalidXmlCharacters(String value) {
	if (logger.isInfoEnabled()) {
		logger.info("removeInvalidXmlCharacters(String=" + value + ") - start");
	}

	if (value == null) {
	    if (logger.isInfoEnabled()) {
		    logger.info("removeInvalidXmlCharacters(String) - end - return value=" + value);
	    }
	    return value;
	}
	StringBuffer sb = new StringBuffer(value);
	for (int i = 0; i < value.length(); i++) {
	    int c = value.codePointAt(i);
	    int n = Character.charCount(c);
	    if(isInvalidXmlCharacter(c) ) {
		// Each char of an invalid character is replaced by exactly one space. The length therefore stays the same,
		// and i keeps indexing the same position in sb and in value.
		for (int j = i; j < i + n; j++) {
		    sb.replace(j, j+1, SPACE);
		}
	    }
	    i += n - 1;
	}
	String returnString = sb.toString();
	if (logger.isInfoEnabled()) {
		logger.info("removeInvalidXmlCharacters(String) - end - return value=" + returnString);
	}
	return returnString;
    }

    
    private static ArrayList<Character> getConfiguredEscapedChars() {
	if (logger.isInfoEnabled()) {
		logger.info(">> getConfiguredEscapedChars() ");
	}
	
        //Localize our calculations
        if (customEscapeChars == null) {
            customEscapeChars = new ArrayList<Character>();
            
            //try to obtain our category representing our relevant config entries
            Configuration appConfig = Config.getInstance();
            Category category = appConfig.getApplicationCategory(CHECK_FOR_INVALID_XMLCHARACTERS_APPLICATION_CATEGORY);
            if (category != null) {
               
                // get the custom properties configured
               Property custCharsProp = category.getProperty(CUSTOM_INVALID_CHARS);
               if (custCharsProp != null) {
                   String custChars = custCharsProp.getString();
                   if (logger.isInfoEnabled()) {
                       logger.info(" Custom escape char hex code : "+custChars );
                   }
                   if (custChars != null) {
                       StringTokenizer strTok = new StringTokenizer(custChars, ",");
                       while (strTok.hasMoreTokens()) {
                	   String tkn = strTok.nextToken().trim();
                	   // Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal. A
                	   // malformed token is logged and skipped.
                	   int x;
                	   try {
                	       x = Integer.decode(tkn);
                	   } catch (NumberFormatException e) {
                	       logger.error("Ignoring malformed custom escape char hex code : " + tkn, e);
                	       continue;
                	   }
                	   // The cast keeps only the low 16 bits of the decoded value.
                	   Character c = (char) x;
                	   customEscapeChars.add(c);
                       }
                   }
               }
          } 
        }
        
	if (logger.isInfoEnabled()) {
		logger.info("<< getConfiguredEscapedChars() : Size " + customEscapeChars.size());
	}
	return customEscapeChars;
   
    }

}
