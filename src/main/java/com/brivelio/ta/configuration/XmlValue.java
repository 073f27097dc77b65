package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *XML element for a 'value'. It is used by the ConfigurationManager
 *to read and write the configuration.
 *This class is mutable and not thread-safe.
 *
 */
class XmlValue extends XmlElement {
    private static final Logger logger = Logger.getLogger(
            LogUtils.loggerName(XmlValue.class.getName()));
    /**
     * XML tag for value.
     */
    static final String XMLTAG = "value";
    /**
     * value
     */
    private Object value;

    /**
     * Default ctor.
     */
    public XmlValue() {
        if (logger.isEnabledFor(Level.INFO))
            logger.info("<<XmlValue(), returning  this = " + this);
    }

    /**
     * Ctor for setting the value.
     * @param value the <code>Object</code> to set
     */
    public XmlValue(Object value) {
        this.value = value;
        if (logger.isEnabledFor(Level.INFO))
            logger.info("<<XmlValue(Object value = " + value + 
            		"), returning  this = " + this);
    }

    /**
     * Return the XML tag
     * @return the XML tag
     */
    public String getXmlTag() {
        if (logger.isEnabledFor(Level.INFO))
            logger.info("<<getXmlTag(), return = " + XMLTAG);
        return XMLTAG;
    }

    /**
     * Output in XML format
     * XML schema:
     * <br>
     * <value>456</value>
     * @param osw the <code>OutputStreamWriter</code> to write to
     * @param indent indent level
     * @throws ConfigurationException if an error occurs
     */
    public void toXml(OutputStreamWriter osw, int indent)
        throws ConfigurationException {
        if (logger.isEnabledFor(Level.INFO))
            logger.info("<<toXml(OutputStreamWriter osw = " + osw + 
                ", int indent = " + indent +")");

        // The element is built whole in memory and written in two calls, so the indent and the
        // element land together on one line.
        StringBuffer xmlString = new StringBuffer();

        xmlString.append("<" + getXmlTag() + ">");
        if (value != null) {
            // A null value writes an empty element, "<value></value>". Text passes through
            // replaceSpecialCharacters so markup characters in the value do not break the
            // document.
            xmlString.append(replaceSpecialCharacters(value.toString()));
        }
        xmlString.append("</").append(getXmlTag()).append(">\n");

        // An IOException from the writer is logged and reported to the caller as a
        // ConfigurationException.
        try {
            osw.write(indent(indent));
            osw.write(xmlString.toString());
        }
        catch (IOException ioe) {
            logger.error("toXml: write failed", ioe);
            throw new ConfigurationException(ioe.getMessage());
        }
    }

    /**
     * Callback for field.
     * @param buf array of <code>char</code> data
     * @param offset start offset
     * @param len length
     */
    public void characters(char[] buf,
                           int offset,
                           int len) {
        if (logger.isEnabledFor(Level.INFO))
            logger.info("<<characters(char buf [] = " + 
                Arrays.toString(buf) +
                ", int offset = " + offset +
                ", int len = " + len + ")");
        // A parser may deliver an element's text in several chunks; the first chunk starts the
        // value and later ones are appended, so "45" then "6" gives "456".
        if (value == null) {
            value = new String(buf, offset, len);
        } else {
            // Once text has arrived the value must be a String; a non-String set through setValue
            // or the constructor makes this cast throw ClassCastException.
            value = ((String) value).concat(new String(buf, offset, len));
        }
    }

    /**
     * Set the value.
     * @param value the <code>Object</code> to set
     */
    public void setValue(Object value) {
        if (logger.isEnabledFor(Level.INFO))
            logger.info("<<setValue(Object value = " + value + ")");
        // Replaces any text gathered by characters, and later character callbacks append to this
        // value.
        this.value = value;
    }

    /**
     * Return the value.
     * @return the <code>Object</code> new value
     */
    public Object getValue() {
        if (logger.isEnabledFor(Level.INFO))
            logger.info("<<getValue(), return = " + value);
        return value;
    }

    /**
     * Return string representation of this
     * @return string representation of this
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());

        // Uses the platform line separator, so the text differs between systems.
        String sep = System.getProperty("line.separator");
        sb.append("XmlValue: " + sep);
        sb.append("value = " + value + sep);

        return sb.toString();
    }

}
