/*
 * SAX error handler that, unlike its parent, rethrows warnings as well as errors and fatal errors,
 * so any schema mismatch stops parsing; each handler first builds a two-line message with the
 * parent's location string.
 */
package com.brivelio.ta.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.SAXParseException;

/**
 * Validate against an XML schema but throws exceptions on mismatch
 */
public class XMLSchemaStrictValidater extends XMLSchemaValidater
{

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(XMLSchemaStrictValidater.class.getName()));

   
    public void warning(SAXParseException ex) throws SAXParseException 
    {
	String msg  = dump("[Warning]", ex);
	if (logger.isEnabledFor(Level.WARN)) logger.info(msg);
        throw ex;
    }
    
    public void error(SAXParseException ex) throws SAXParseException 
    {
	String msg  = dump("UNRECOVERABLE [Error] ", ex);
	if (logger.isEnabledFor(Level.INFO)) logger.info(msg);
        throw ex;
    }
    
    public void fatalError(SAXParseException ex) throws SAXParseException 
    {
	String msg = dump("UNRECOVERABLE [Fatal Error]", ex);
	if (logger.isEnabledFor(Level.INFO))  logger.info(msg);
        throw ex;
    }
	
    private String dump(String label, SAXParseException e){
	
	StringBuffer sb = new StringBuffer();
	
	// The label line, then the location and the parser message on separate lines, joined with the
	// platform line separator.
	sb.append("*** " + label + " ***" + LineSep);
	sb.append(" MSG  = " + getLocationString(e) + ": " + LineSep + e.getMessage()+ LineSep);

	return (sb.toString() );
    }
    
    /**
     * Read once from the line.separator system property when the class loads.
     */
    public static final  String LineSep = java.lang.System.getProperty("line.separator");	
}
