package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.PartitionClassInformation;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class wraps the Partition Classes so that it can be imported,
 * exported or transformed into an Xml Document.
 */ 

class XmlPartitionClasses extends XmlFileLinkSet {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlPartitionClasses.class.getName()));

    static final String XMLTAG = "partitionclasses";
    
    /**
     * Constructor -- creates empty XmlPartitionClasses
     */
    public XmlPartitionClasses() {
        // Built empty here; getFileLinkSet casts the same object to FileLinkSet, so
        // PartitionClassInformation must be one or the cast fails at use.
        configElement = new PartitionClassInformation();
        if (LOGGER.isEnabledFor(Level.INFO))
        	LOGGER.info("<<XmlPartitionClasses(), returning  this = "
        				+ this);
    }

    /**
     * Constructor - creates a convience wrapper for the
     * typed object partitionClassInformation.
     * 
     * @param partitionClassInformation
     */
    public XmlPartitionClasses(PartitionClassInformation partitionClassInformation) {
    	configElement = partitionClassInformation;
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<XmlPartitionClasses(PartitionClassInformation partitionClassInformation " + 
					partitionClassInformation + "), returning  this = " + this);
    }
    
    @Override
    public String getXmlTag() {
        if (LOGGER.isEnabledFor(Level.INFO))
        	LOGGER.info("<<getXmlTag(), return = " + XMLTAG);
    	return XMLTAG;
    }

    /**
     * Retreives the XmlPartitionClasses object
     * 
     * @return The partition classes used in this object.
     */
    public PartitionClassInformation getPartitionClassInformation() {
    	PartitionClassInformation partitionClassInformation =
    		(PartitionClassInformation)configElement;
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getPartitionClassInformation(), return = "
					+ partitionClassInformation);
		return partitionClassInformation;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());

        String sep = System.getProperty("line.separator");
        sb.append("XmlPartitionClasses: " + sep);
        sb.append("XMLTAG = " + XMLTAG + sep);
        return sb.toString();
    }

	@Override
	protected FileLinkSet getFileLinkSet() {
		// Gives XmlFileLinkSet the object to fill and write; throws ClassCastException if
		// configElement is not a FileLinkSet.
		return (FileLinkSet)configElement;
	}
}
