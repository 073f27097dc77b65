package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class wraps the Partition Extensions so that it can be imported,
 * exported or transformed into an Xml Document.
 */
class XmlPartitionExtensions extends XmlFileLinkSet {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlPartitionExtensions.class.getName()));

    static final String XMLTAG = "partitionextensions";
    
    /**
     * Constructor -- creates empty XmlPartitionExtensions
     */
    public XmlPartitionExtensions() {
        // Empty holder; it must be a FileLinkSet or getFileLinkSet throws ClassCastException.
        configElement = new PartitionExtensions();
        if (LOGGER.isEnabledFor(Level.INFO))
        	LOGGER.info("<<XmlPartitionExtensions(), returning  this = "
        				+ this);
    }

    /**
     * Constructor - creates a convience wrapper for the
     * typed object partitionExtensions.
     * 
     * @param partitionExtensions
     */
    public XmlPartitionExtensions(PartitionExtensions partitionExtensions) {
    	configElement = partitionExtensions;
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<XmlPartitionExtensions(PartitionExtensions partitionExtensions = " + 
					partitionExtensions + "), returning  this = "
					+ this);
    }
    
    @Override
    public String getXmlTag() {
        if (LOGGER.isEnabledFor(Level.INFO))
        	LOGGER.info("<<getXmlTag(), return = " + XMLTAG);
    	return XMLTAG;
    }

    /**
     * Retrieves the PartitionExtensions object
     * 
     * @return This wrapped PartitionExtensions object.
     */
    public PartitionExtensions getPartitionExtensions() {
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getPartitionExtensisons(), return = " + configElement);
		return (PartitionExtensions)configElement;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());

        String sep = System.getProperty("line.separator");
        sb.append("XmlPartitionExtensions: " + sep);
        sb.append("XMLTAG = " + XMLTAG + sep);
        return sb.toString();
    }

	@Override
	protected FileLinkSet getFileLinkSet() {
		// Same object as getPartitionExtensions returns, viewed as a FileLinkSet for the shared
		// parse and write code.
		return (FileLinkSet)configElement;
	}
}
