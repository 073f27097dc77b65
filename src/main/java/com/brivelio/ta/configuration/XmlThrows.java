package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Corresponds to a Throws element used by the ConfigurationHandler class. Used
 * principally for parsing XML and for writing XML.
 * 
 */
class XmlThrows extends XmlElement {
    /**
     * For logging.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlThrows.class.getName()));

    /**
     * XML Tag.
     */
    static final String XMLTAG = "throws";

    /**
     * Exception name associated with this tag.
     */
    private String exceptionString;

    // Methods.
    /**
     * Constructor.
     */
    public XmlThrows() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlThrows(), returning " + " this = " + this);
        }
    }

    /**
     * Constructor.
     * 
     * @param exceptionString 
     */
    public XmlThrows(String exceptionString) {
        // A name given here is extended by any later characters() calls, not replaced.
        this.exceptionString = exceptionString;
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlThrows(String exceptionString = " + exceptionString + "), returning " + " this = "
                    + this);
        }
    }

    /**
     * Returns XMLTAG.
     * 
     * @return XMLTAG
     */
    @Override
    public String getXmlTag() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getXmlTag(), return = " + XMLTAG);
        }
        return XMLTAG;
    }

    /**
     * Handles character data. Because of the way SAX works, this call may deliver the data in a
     * sequence of chunks. Thus the exceptionString is initially set from the first chunk, and
     * subsequent chunks are concatenated onto it.
     * 
     * @param buf
     * @param offset
     * @param len
     */
    @Override
    public void characters(char[] buf, int offset, int len) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<characters(char buf [] = " + Arrays.toString(buf) + ", int offset = " + offset
                    + ", int len = " + len + ")");
        }
        if (exceptionString == null) {
            // A null field means no text has arrived yet, so the first chunk starts the string.
            exceptionString = new String(buf, offset, len);
        } else {
            // SAX may split text across calls. For example, "java.io." followed by "IOException"
            // gives "java.io.IOException".
            exceptionString = exceptionString.concat(new String(buf, offset, len));
        }
    }

    /**
     * Generates an XML representation of this object, and writes it to the given OutputStreamWriter.
     * 
     * @param osw
     * @param indent
     * @throws ConfigurationException
     */
    @Override
    public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent + ")");
        }
        // The exception name is written as stored, with a fixed "\n" line end. A null name is
        // written as the text "null".
        StringBuffer xmlString = new StringBuffer("<" + XMLTAG + ">" + exceptionString + "</" + XMLTAG + ">\n");
        try {
            osw.write(indent(indent));
            osw.write(xmlString.toString());
        } catch (IOException e) {
            throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
        }
        return;
    }

    /**
     * Sets the exceptionString.
     * 
     * @param exceptionString
     */
    public void setThrows(String exceptionString) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setThrows(String exceptionString = " + exceptionString + ")");
        }
        this.exceptionString = exceptionString;
    }

    /**
     * Returns the exceptionString.
     * 
     * @return String
     */
    public String getThrows() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getThrows(), return = " + exceptionString);
        }
        return exceptionString;
    }

    /**
     * Creates a String representation of this object.
     * 
     * @return String
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        String sep = System.getProperty("line.separator");
        sb.append("XmlServiceMethod: " + sep);
        sb.append("XMLTAG = " + XMLTAG + sep);
        sb.append("exceptionString = " + exceptionString + sep);
        return sb.toString();
    }
}
// end of class XmlThrows
