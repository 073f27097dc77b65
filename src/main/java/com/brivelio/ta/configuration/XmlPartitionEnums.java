package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * File link set wrapper for the partitionenums element; shared behaviour lives in XmlFileLinkSet.
 */
class XmlPartitionEnums extends XmlFileLinkSet {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlPartitionEnums.class.getName()));

    static final String XMLTAG = "partitionenums";
    
    /**
     * Constructor -- creates empty XmlPartitionEnums
     */
    public XmlPartitionEnums() {
        // The empty PartitionEnums created here is the object getFileLinkSet later casts to
        // FileLinkSet.
        configElement = new PartitionEnums();
        if (LOGGER.isEnabledFor(Level.INFO))
        	LOGGER.info("<<XmlPartitionEnums(), returning  this = "
        				+ this);
    }

    /**
     * Constructor -- created with a typed object.  Acts as
     * a convenience wrapper for PartitionEnums.
     * 
     * @param partitionEnums The object wrapped by the Xml implementation.
     */
    public XmlPartitionEnums(PartitionEnums partitionEnums) {
    	configElement = partitionEnums;
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<XmlPartitionEnums(PartitionEnums partitionEnums = " + 
					partitionEnums + "), returning  this = "
					+ this);
    }
    
    @Override
    public String getXmlTag() {
        if (LOGGER.isEnabledFor(Level.INFO))
        	LOGGER.info("<<getXmlTag(), return = " + XMLTAG);
    	return XMLTAG;
    }

    /**
     * Retrieves the wrapped object for the XmlPartitionEnums object.
     * 
     * @return The typed object wrapped by the Xml wrapper.
     */
    public PartitionEnums getPartitionEnums() {
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getPartitionEnums(), return = " + configElement);
		return (PartitionEnums)configElement;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());

        String sep = System.getProperty("line.separator");
        sb.append("XmlPartitionEnums: " + sep);
        sb.append("XMLTAG = " + XMLTAG + sep);

        return sb.toString();
    }

	@Override
	protected FileLinkSet getFileLinkSet() {
		// Hands XmlFileLinkSet the same object returned by getPartitionEnums, so both views share
		// one state.
		return (FileLinkSet)configElement;
	}
}
