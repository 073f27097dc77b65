/*
 * Holds the persistence service setting as plain text in its own field and maps it to a single XML
 * element. While parsing, characters appends each chunk of text the parser delivers; toXml writes
 * the value between an opening and closing persistenceservice tag on one indented line.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class XmlPersistenceService extends XmlElement {

    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(XmlPersistenceService.class.getName()));

    static final String XMLTAG = "persistenceservice";
    
    /**
     * Null until text arrives or a value is set; the value is kept here, not in configElement.
     */
    private String persistenceService;
    
    /**
     * Constructor -- creates empty XmlPersistenceService
     */
    public XmlPersistenceService() {
        if (logger.isEnabledFor(Level.INFO))
        	logger.info("<<XmlPersistenceService(), returning  this = "
        				+ this);
    }

    /**
     * Constructor used when loading XML from a String
     * 
     * @param persistenceService String to load into.
     */
    public XmlPersistenceService(String persistenceService) {
    	// toXml writes the given value exactly as it is, with no escaping or trimming.
    	this.persistenceService = persistenceService;
    	if (logger.isEnabledFor(Level.INFO))
    		logger.info("<<XmlPersistenceService(String persistenceService = " + persistenceService +
    				"), returning  this = "
					+ this);
    }
    
    @Override
    public String getXmlTag() {
    	if (logger.isEnabledFor(Level.INFO))
    		logger.info("<<getXmlTag(), return = " + XMLTAG);
    	return XMLTAG;
    }
    
    /**
     * Writes the persistence service as a single element on one line.
     */
    @Override
    public void toXml(OutputStreamWriter osw, int indent) 
    	throws ConfigurationException {
    	try {
        	if (logger.isEnabledFor(Level.INFO))
        		logger.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent + ")");
    		StringBuffer xmlString = 
    			new StringBuffer("<" + getXmlTag() + ">");
    		// A null value gives an empty element, <persistenceservice></persistenceservice>.
    		if (persistenceService != null)
    			xmlString.append(persistenceService);
    		xmlString.append("</" + getXmlTag() + ">\n");

    		try {
    			osw.write(indent(indent));
    			osw.write(xmlString.toString());
    		}
    		catch (IOException e) {
    			// A write failure keeps the IOException as its cause and uses the
    			// CFG_XML_WRITE_ERROR key.
    			throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage() ));
    		}
    	} catch (ConfigurationException ce) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error(ce.getLocalizedMessage(), ce);
    		throw ce;
    	}
    }
    
    @Override
    public void characters(char buf [], int offset, int len) {
    	if (logger.isEnabledFor(Level.INFO))
    		logger.info("<<characters(char buf [] = " + buf +
    				", int offset = " + offset +
    				", int len = " + len + ")");
    	// A SAX parser may split one text node across several calls, so the chunks are joined:
    	// "file" then "Store" become "fileStore". Whitespace is kept as delivered.
    	if (persistenceService == null)
    		persistenceService = new String(buf,offset,len);
    	else
    		persistenceService = persistenceService.concat(new String(buf,offset,len));
    }
    
    public String setPersistenceService(String persistenceService) {
    	if (logger.isEnabledFor(Level.INFO))
    		logger.info("<<setPersistenceService(String persistenceService = " + persistenceService + ")");
    	this.persistenceService = persistenceService;
    	// Returns the argument it was given, which is now the stored value.
    	return persistenceService;
    }
    
    public String getPersistenceService() {
    	if (logger.isEnabledFor(Level.INFO))
    		logger.info("<<getPersistenceService(), return = " + persistenceService + ")");
    	return persistenceService;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());

        String sep = System.getProperty("line.separator");
        sb.append("XmlPersistenceService: " + sep);
        sb.append("XMLTAG = " + XMLTAG + sep);
        sb.append("persistenceService = " + persistenceService + sep);

        return sb.toString();
    }
}
