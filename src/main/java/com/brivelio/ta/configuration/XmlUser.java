package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Corresponds to a User element used by the ConfigurationHandler class. Used
 * principally for parsing XML and for writing XML.
 * 
 */
class XmlUser extends XmlElement {
    /**
     * For logging.
     */
    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(XmlUser.class.getName()));

    /**
     * XML Tag.
     */
    static final String XMLTAG = "user";

    // Methods.
    /**
     * Constructor.
     */
    public XmlUser() {
        configElement = new User();
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<XmlUser(), returning " + " this = " + this);
        }
    }

    /**
     * Called by SAX when the beginning of this element is reached. Unlike most other XML classes,
     * XmlUser does not call the resolver and does not delegate to other classes. After calling the
     * superclass, an elementlink element is turned into an XmlElementLink and added to the User's
     * element list.
     * 
     * @param name
     * @param attrs
     * @throws ConfigurationException
     */
    @Override
    public void startElement(String name, Attributes attrs) throws ConfigurationException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs + ")");
        }

        super.startElement(name, attrs);

        // We have an element link
        if (name.compareTo("elementlink") == 0) {
            String elementId = attrs.getValue("elementid");
            String neighbourhood = attrs.getValue("neighbourhood");
            // Integer.valueOf throws NumberFormatException if elementid is missing or not numeric.
            Integer eid = Integer.valueOf(elementId);
            XmlElementLink link = new XmlElementLink(neighbourhood, eid.intValue());
            // Links are appended in document order. Duplicates are kept as separate entries.
            getUser().elementList.add(link);
        }
    }

    /**
     * Called by SAX when the end of this element is reached. Unlike most other XML classes,
     * XmlUser does not call the resolver and does not delegate to other classes. Therefore we
     * simply call the superclass and set currentElement to null.
     * 
     * @param name
     * @throws SAXException
     */
    @Override
    public void endElement(String name) throws SAXException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<endElement(String name = " + name + ")");
        }
        super.endElement(name);
        // Nothing is ever delegated, so currentElement is reset on every end tag, whichever
        // element closes.
        currentElement = null;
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
        if (logger.isEnabledFor(Level.INFO)) {
            // The array is concatenated directly, so the log shows its identity, not its
            // characters.
            logger.info("<<characters(char buf [] = " + buf + ", int offset = " + offset + ", int len = " + len + ")");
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
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<getXmlTag(), return = " + XMLTAG);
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
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent + ")");
        }
        // The name and id come from the inherited helpers. Lines end with a fixed "\n".
        StringBuffer beginTag = new StringBuffer("<" + getXmlTag() + " " + nameToXml() + " " + idToXml() + ">\n");
        try {
            osw.write(indent(indent));
            osw.write(beginTag.toString());
        } catch (IOException e) {
            throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
        }
        // Category content is written one level deeper, between the user's start and end tags.
        categoriesToXml(osw, getUser(), indent + 1);
        StringBuffer endTag = new StringBuffer("</" + getXmlTag() + ">\n");
        try {
            osw.write(indent(indent));
            osw.write(endTag.toString());
        } catch (IOException e) {
            throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
        }
    }

    /**
     * Returns the User object represented by this object. This is not safe as it violates the
     * contravariance restriction and as it doesn't use generics. But it means that
     * we don't have to call ((User)configElement) everywhere.
     * 
     * @return User
     */
    public User getUser() {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<getUser(), return = " + configElement);
        }
        return (User) configElement;
    }
}
// end of class XmlUser
