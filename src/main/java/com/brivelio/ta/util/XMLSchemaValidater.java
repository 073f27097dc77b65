/*
 * SAX ErrorHandler for schema validation: warnings are reported and parsing continues, while
 * errors and fatal errors are reported and then rethrown, which stops the parse. Each report puts
 * a location string before the localized message and goes to the logger, or to standard output
 * when the logger would not accept it.
 */
package com.brivelio.ta.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validate against an XML schema
 * 
 */
public class XMLSchemaValidater
	implements org.xml.sax.ErrorHandler
{

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(XMLSchemaValidater.class.getName()));

  /** Warning. */
    public void warning(SAXParseException ex)
        throws SAXException 
    {
	// There is no throw here, so a warning never interrupts parsing.
	writeWarningMessage(getLocationString(ex) + ex.getLocalizedMessage());
    }
    
    /** Error. */
    public void error(SAXParseException ex)
        throws SAXParseException 
    {
	writeErrorMessage(getLocationString(ex) + ex.getLocalizedMessage());
        throw ex;
    }
    
    /** Fatal error. */
    public void fatalError(SAXParseException ex)
        throws SAXParseException 
    {
	writeFatalErrorMessage(getLocationString(ex) + ex.getLocalizedMessage());
        throw ex;
    }
    
    /**
     * Returns a string of the location.
     */
    String getLocationString(SAXParseException ex) {
        StringBuffer location = new StringBuffer();
	
        String systemId = ex.getSystemId();
        if (systemId != null) {
            int index = systemId.lastIndexOf('/');
            if (index != -1) 
                systemId = systemId.substring(index + 1);
            location.append(systemId);
        }
        location.append(':');
        location.append("line "+ ex.getLineNumber());
        location.append(':');
        location.append("Column "+ ex.getColumnNumber());
        return location.toString();
    }
    
    private void writeFatalErrorMessage(String errorMessage)
    {
	String message = "Fatal: " + errorMessage;
	
	// Falls back to System.out so the message is not lost when info logging is disabled for this
	// logger.
	if (logger.isEnabledFor(Level.INFO)) 
        {
	    logger.info(message);
        }
	else // if nobody is listening to the logger, then complain
        {
	    System.out.println(message);
        }
    }
  


    private void writeErrorMessage(String errorMessage)
    {
	String message = "Error: " + errorMessage;
	
	
	if (logger.isEnabledFor(Level.INFO))
	    logger.info(message);
	else  // if nobody is listening to the logger, then complain
	  System.out.println(message);
    }



    private void writeWarningMessage(String warningMessage)
    {
	String message = "Warning: " + warningMessage;
	
	
	if (logger.isEnabledFor(Level.WARN))
	    logger.info(message);
	else  // if nobody is listening to the logger, then complain
	  System.out.println(message);
    }
}
