package com.brivelio.ta.classinformation.schemavalidaters;

import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.XMLSchemaValidater;
import com.brivelio.ta.util.XmlUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Validates XML against XSD schemas through one shared reader built when the class loads. This
 * instance is the content handler, while errors go to an XMLSchemaValidater, so what gets reported
 * depends on that handler.
 */
public class LoggingValidater extends DefaultHandler {

	/** Validation result */
	StringBuffer result = new StringBuffer("");
	String fileLink;

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(LoggingValidater.class.getName()));

	/** single instance of the XMLReader. */
    static XMLReader globalXmlReader;

    /** 
     * Single instance of this if you also want a single one of an instance.
     */
    static LoggingValidater validater;

    /* Due to 'lazy loading' the reader is set-up when it needs to be 
     * called the first time.
     */
    static {
    	// The shared validater must exist before the reader is built, because the reader keeps it
    	// as its content handler.
    	validater = new LoggingValidater();
    	// A ConfigurationException from reader setup escapes this static block, so the class then
    	// fails to initialise and every later use of it fails as well.
    	globalXmlReader = setupXMLReader( validater );
    }

    /** 
     * This convenience method avoids other classes having to do XMLReader
     * initialisation. Any exception connected with parsing is considered
     * catastrophic and so ConfigurationException is thrown (which is
     * treated as an unchecked one).
     * 
     */
    public static String process(String xmlFileURL) throws ConfigurationException {
    	
    	if (logger.isEnabledFor(Level.DEBUG)) {
    		logger.debug (">>process(String xmlFileURL = " + xmlFileURL);
    	}
		try {
			// All callers share one reader and one handler with no locking, so two parses must not
			// run at the same time.
			globalXmlReader.parse(xmlFileURL);
			// Nothing in the shown code appends to result, so the returned text is whatever it
			// already holds, which starts out empty.
			return validater.result.toString();
	    } catch (SAXParseException se){
	    	throw new ConfigurationException("XmlSchema validation of " + xmlFileURL + " failed due to: "
	    			+ se.getLocalizedMessage());
	    } catch (Exception e) {
	    	// Any other failure, such as an I/O error or an unchecked exception, is wrapped in the
	    	// same way, so callers only ever see ConfigurationException.
	    	throw new ConfigurationException("XmlSchema validation of " + xmlFileURL + " failed due to: "
	    			+ e.getLocalizedMessage());
	    }
    }
    
    /**
     * Process by InputSource
     * 
     * @param source input to validate
     */
    public static String process(InputSource source) throws ConfigurationException {

    	if (logger.isEnabledFor(Level.DEBUG)) {
    		// getSystemId() is called on source, so a null source fails here with a
    		// NullPointerException before any parsing is attempted.
    		logger.debug (">>process(String source = " + source.getSystemId());
    	}
		try {
			globalXmlReader.parse(source);
			return validater.result.toString();
	    } catch (SAXParseException se){
	    	throw new ConfigurationException("XmlSchema validation of " + source.getSystemId() + " failed due to: "
	    			+ se.getLocalizedMessage());
	    } catch (Exception e) {
	    	throw new ConfigurationException("XmlSchema validation of " + source.getSystemId() + " failed due to: "
	    			+ e.getLocalizedMessage());
	    }
    }
    
    /** 
     * Single instance of the XMLReader 
     */
    private static XMLReader setupXMLReader(LoggingValidater validater) {
		try {
			
			XMLSchemaValidater utilvalidator = new XMLSchemaValidater();
			
			// Create the reader
			XMLReader xmlReader = XMLReaderFactory.createXMLReader( XmlUtils.getXMLReaderName() );

			//Set Parser & Handler elements
			xmlReader.setContentHandler(validater);
			// Errors go to a separate handler, so whether a schema violation stops the parse
			// depends on XMLSchemaValidater.
			xmlReader.setErrorHandler(utilvalidator);
			
			// Turn on validation
			xmlReader.setFeature("http://xml.org/sax/features/validation", true);
			
			// This is needed to turn on XSD schema support
			xmlReader.setFeature("http://apache.org/xml/features/validation/schema", true);
			// Full schema checking also validates the schema documents themselves, which costs
			// time on every parse.
			xmlReader.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
			
			// Set the entity resolver
			xmlReader.setEntityResolver(new SAXEntityResolver());


			return xmlReader;
	    } catch (SAXParseException se){
	    	throw new ConfigurationException(se, se.getLocalizedMessage());
	    } catch (SAXException se) {
	    	throw new ConfigurationException(se, se.getLocalizedMessage());
	    }
    }
}
