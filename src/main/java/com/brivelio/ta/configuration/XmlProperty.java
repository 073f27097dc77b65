package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Corresponds to a Property element used by the ConfigurationHandler class. Used
 * principally for parsing XML and for writing XML.
 * 
 */
class XmlProperty extends XmlElement {
    /**
     * For logging.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlProperty.class.getName()));

    /**
     * XML Tag.
     */
    static final String XMLTAG = "property";

    // Methods.
    /**
     * Constructor.
     */
    public XmlProperty() {
        configElement = new Property();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlProperty(), returning " + " this = " + this);
        }
    }

    /**
     * Constructor.
     * 
     * @param prop
     */
    public XmlProperty(Property prop) {
        configElement = prop;
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlProperty(Property prop = " + prop + "), returning " + " this = " + this);
        }
    }

    /**
     * Called by SAX when the beginning of this element is reached. If currentElement is null, then
     * an XML tag has been reached that is expected to be handled by the current class. Therefore we
     * obtain the appropriate XmlElement-derived class for the element name by calling
     * IIdResolver.getClass() and generate a new element of this type by calling
     * IIdResolver.createXmlElementWithId(). We then call startTag() on this new element. If
     * currentElement is not null, then an XML tag has been reached that is to be handled by another
     * class, so we pass the startElement call to the other class by calling its startElement.
     * 
     * 
     * @param name
     * @param attrs
     * @throws ConfigurationException
     */
    @Override
    public void startElement(String name, Attributes attrs) throws ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs + ")");
            }
            super.startElement(name, attrs);
            IIdResolver resolver = getResolver();
            if (currentElement == null) {
                // The resolver picks the XmlElement class from the tag name and takes the id from
                // the attributes. The new element becomes the child that receives all following
                // events.
                currentElement = resolver.createXmlElementWithId(resolver.getClass(name), resolver
                        .getId(attrs), null);
                // The child gets startTag rather than startElement, so it reads its own attributes
                // instead of treating its tag as a nested element.
                currentElement.startTag(attrs);
            } else {
                currentElement.startElement(name, attrs);
            }
        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }
            // The exception is rethrown after logging so the parse still fails.
            throw ce;
        }
    }

    /**
     * Called by XmlElement.startElement() when the start tag has been reached.
     * 
     * @param attrs
     * @throws ConfigurationException
     */
    @Override
    public void startTag(Attributes attrs) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<startTag(Attributes attrs = " + attrs + ")");
        }
        super.startTag(attrs);

        // Retrieve XML attributes and set them into the corresponding Property.
        Property property = getProperty();
        // A missing description attribute stores null in the Property.
        property.setDescription(attrs.getValue("description"));
    }

    /**
     * Called by SAX when the end of this element is reached. If currentElement is null, then an end
     * tag has been reached that is expected to be handled by the current class, so we call
     * endTag(). If currentElement is not null and its XML tag matches that of the element now
     * ending, then we call endTag() on the currentElement. If the Property currentElement wraps a
     * Value (i.e. the endTag() call will have terminated the Value so it now contains a String),
     * we retrieve this Value, which is a String, and place it in the property value. If
     * currentElement is not null and the element now ending does not match the XML tag of
     * currentElement, then the element now ending is an element contained within the
     * currentElement. We therefore let this now ending element handle itself, by
     * passing the endElement call to currentElement.
     * 
     * @param name
     * @throws SAXException
     */
    @Override
    public void endElement(String name) throws SAXException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<endElement(String name = " + name + ")");
            }
            super.endElement(name);
            if (currentElement == null) {
                // No child is open, so this end tag closes the property element itself.
                endTag();
            } else if (currentElement.getXmlTag().compareTo(name) == 0) {
                // The xml names match. The instances should also match
                currentElement.endTag();
                if (currentElement instanceof XmlValue) {
                    XmlValue xval = (XmlValue) currentElement;
                    // The Value's end tag has just been handled, so the XmlValue now holds its
                    // collected text. That text is copied into the Property. The cast requires
                    // getValue() to return a String here.
                    getProperty().setValue((String) xval.getValue());
                }
                // Clearing currentElement means the next start tag creates a new child through the
                // resolver instead of being forwarded to the child that just finished.
                currentElement = null;
            } else {
                // An element nested inside the child is ending. The child handles it and stays
                // current until its own tag closes.
                currentElement.endElement(name);
            }
        } catch (SAXException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }
            throw ce;
        }
    }

    /**
     * Passes a character data call to currentElement if currentElement is not null. Does not handle
     * character data itself.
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
        if (currentElement != null) {
            currentElement.characters(buf, offset, len);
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
     * Generates an XML representation of this object, and writes it to the given OutputStreamWriter.
     * 
     * @param osw
     * @param indent
     * @throws ConfigurationException
     */
    @Override
    public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent + ")");
            }
            // The platform line separator is used, so the output's line endings depend on the JVM
            // it runs on.
            String sep = System.getProperty("line.separator");
            // Create and output the "beginning of tag" part of the XML representation of
            // this element.
            StringBuffer beginTag = new StringBuffer("<" + getXmlTag() + " name=\""
                    + replaceSpecialCharacters(getProperty().getName()));
            // The description attribute is written only when the escaped description is non-null,
            // so a null description produces no attribute at all.
            String description = replaceSpecialCharacters(getProperty().getDescription());
            if (description != null) {
                beginTag.append("\" description=\"" + description);
            }
            // This closes the last attribute's quote and the start tag. The value element then
            // follows on its own line.
            beginTag.append("\">" + sep);
            try {
                osw.write(indent(indent));
                osw.write(beginTag.toString());
            } catch (IOException e) {
                throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
            }

            // generate the XML for the value of the property
            XmlValue xval = new XmlValue(getProperty().getValue());
            // The value element is always written, one indent level deeper than the property tags.
            xval.toXml(osw, indent + 1);

            // Create and output the "end of tag" part of the XML representation of
            // this element.
            StringBuffer endTag = new StringBuffer("</" + getXmlTag() + ">" + sep);
            try {
                osw.write(indent(indent));
                osw.write(endTag.toString());
            } catch (IOException e) {
                throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
            }
        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }
            throw ce;
        }
    }

    /**
     * Returns the Property object represented by this object. This is not safe as it violates the
     * contravariance restriction and as it doesn't use generics. But it means that
     * we don't have to call ((Property)configElement) everywhere.
     * 
     * @return Property
     */
    public Property getProperty() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getProperty(), return = " + configElement);
        }
        return (Property) configElement;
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
        sb.append("XmlProperty: " + sep);
        sb.append("XMLTAG = " + XMLTAG + sep);
        return sb.toString();
    }
}
// end of class XmlProperty
