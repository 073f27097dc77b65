package com.brivelio.ta.classinformation.schemavalidaters;

import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.XMLSchemaStrictValidater;
import com.brivelio.ta.util.XmlUtils;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Same setup as LoggingValidater but with XMLSchemaStrictValidater as the error handler. It
 * returns nothing, so success means the parse ended without an exception.
 */
public class StrictValidater extends DefaultHandler {

	/** Validation result */
	StringBuffer result = new StringBuffer("");

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(StrictValidater.class.getName()));

	/** single instance of the XMLReader. */
    static XMLReader globalXmlReader;

    /* Due to 'lazy loading' the reader is set-up when it needs to be 
     * called the first time.
     */
    static {
    	// Wraps setup failures in ConfigurationException, which makes the class fail to load.
    	try {
    		globalXmlReader = setupXMLReader();
	    } catch (SAXParseException saxParseException){
	    	throw new ConfigurationException("Failed to create xmlReader: " + saxParseException.getMessage() );
	    } catch (SAXException saxException) {
	    	throw new ConfigurationException("Failed to create xmlReader: " + saxException.getMessage() );
	    } catch (IOException ioException) {
	    	throw new ConfigurationException("Failed to create xmlReader: " + ioException.getMessage() );
	    }
    }

    /** 
     * This convenience method avoids other classes having to do XMLReader
     * initialisation. Any exception connected with parsing is considered
     * catastrophic and so ConfigurationException is thrown (which is
     * treated as an unchecked one).
     * 
     */
    public static void process(String xmlFileURL) throws ConfigurationException {
    	
    	if (logger.isEnabledFor(Level.DEBUG)) {
    		logger.debug (">>process(String xmlFileURL = " + xmlFileURL);
    	}
		try {
			// Shares one reader across all callers with no locking, so parses must not run in
			// parallel.
			parse(xmlFileURL);
			return;
	    } catch (SAXParseException saxParseException){
	    	throw new ConfigurationException("XmlSchema validation of " + xmlFileURL + " failed due to: "
	    			+ saxParseException.getMessage() );
	    } catch (SAXException saxException) {
	    	throw new ConfigurationException("XmlSchema validation of " + xmlFileURL + " failed due to: "
	    			+ saxException.getMessage() );
	    } catch (IOException ioException) {
	    	throw new ConfigurationException("XmlSchema validation of " + xmlFileURL + " failed due to: "
	    			+ ioException.getMessage() );
	    }
    }
    
    /**
     * Process by InputSource
     * 
     * @param source input to validate
     */
    public static void process(InputSource source) throws ConfigurationException {

    	if (logger.isEnabledFor(Level.DEBUG)) {
    		// Dereferences source before the try block, so a null source throws a
    		// NullPointerException instead of a ConfigurationException.
    		logger.debug (">>process(String source = " + source.getSystemId());
    	}
		try {
			parse(source);
			return;
	    } catch (SAXParseException saxParseException){
	    	throw new ConfigurationException("XmlSchema validation of " + source.getSystemId() + " failed due to: "
	    			+ saxParseException.getMessage() );
	    } catch (SAXException saxException) {
	    	throw new ConfigurationException("XmlSchema validation of " + source.getSystemId() + " failed due to: "
	    			+ saxException.getMessage() );
	    } catch (IOException ioException) {
	    	throw new ConfigurationException("XmlSchema validation of " + source.getSystemId() + " failed due to: "
	    			+ ioException.getMessage() );
	    }
    }
    
    /**
     * Passes SAX and I/O exceptions through without wrapping, for callers that want to handle them
     * directly.
     */
    public static void parse(String xmlFileURL) throws SAXParseException, SAXException, IOException {
    	globalXmlReader.parse(xmlFileURL);
    }

    public static void parse(InputSource source) throws SAXParseException, SAXException, IOException {
    	globalXmlReader.parse(source);
    }

    /** 
     * Single instance of the XMLReader 
     */
    private static XMLReader setupXMLReader() throws SAXParseException, SAXException, IOException {
			
			// Creates a new handler that only the reader holds, so no other code can reach it.
			StrictValidater	validater = new StrictValidater();
			XMLSchemaStrictValidater strictValidator = new XMLSchemaStrictValidater();

			// Create the reader
			XMLReader xmlReader = XMLReaderFactory.createXMLReader( XmlUtils.getXMLReaderName() );

			//Set Parser & Handler elements
			xmlReader.setContentHandler(validater);
			// Which problems stop the parse is decided by XMLSchemaStrictValidater's error
			// callbacks.
			xmlReader.setErrorHandler(strictValidator);
			
			// Turn on validation
			xmlReader.setFeature("http://xml.org/sax/features/validation", true);
			
			// This is needed to turn on XSD schema support
			xmlReader.setFeature("http://apache.org/xml/features/validation/schema", true);
			// Full checking also validates the schema documents themselves, at extra cost on every
			// parse.
			xmlReader.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
			
			// Set the entity resolver
			xmlReader.setEntityResolver(new SAXEntityResolver());

			return xmlReader;
    }
}
