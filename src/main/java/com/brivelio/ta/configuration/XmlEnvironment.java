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
 * Before a test can be executed the appropriate environment must be set up. This is also known as
 * Pre-Test configuration. This can be achieved typically by using script commands that are
 * executed prior to executing the actual test.
 * 
 *         This class XmlEnvironment is the class for reading in the Environment object from Xml.
 *         <environment name="${environment.name}">
 *         </environment>
 * 
 */
class XmlEnvironment extends XmlElement {
    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(XmlEnvironment.class
        .getName()));
    /** The XML tag name. */
    static final String XMLTAG = "environment";

    /**
     * Default Constructor. Creates an empty environment object
     */
    public XmlEnvironment() {
        // The base constructor runs first, so configElement is set only after it returns; anything
        // in the base that reads configElement during construction would see it unset.
        super();
        // A fresh Environment starts with no neighbourhood links, so toXml on it writes only the
        // opening and closing environment tags.
        this.configElement = new Environment();
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<XmlEnvironment(), returning  this = " + this);
        }
    }

    /**
     * Constructor. Creates an XmlEnvironment with the Environment object.
     * 
     * @param environment
     *            to be added.
     */
    public XmlEnvironment(Environment environment) {
        super();
        this.configElement = environment;
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<XmlEnvironment(Environement environment = " + environment
                + "), returning  this = " + this);
        }
    }

    /**
     * Handles the start element. This method is called when the SAX parses the start of each
     * element.
     * 
     * @param name
     *            of the tag.
     * @param attrs
     *            are the attributes for this element.
     * @throws {@link ConfigurationException}.
     */
    @Override
    public void startElement(String name, Attributes attrs) throws ConfigurationException {
        try {
            if (logger.isEnabledFor(Level.INFO)) {
                logger.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs
                    + ")");
            }
            super.startElement(name, attrs);
            // Only a neighbourhoodlink start adds anything; any other tag name is left to the base
            // handler and otherwise ignored here.
            if (name.compareTo("neighbourhoodlink") == 0) {
                // If the name attribute is absent, getValue returns null and that null is what
                // gets added as the link.
                String nName = (attrs.getValue("name"));
                this.getEnvironment().addNeighbourhoodLink(nName);

            }
        } catch (ConfigurationException ce) {
            if (logger.isEnabledFor(Level.ERROR)) {
                logger.error(ce.getLocalizedMessage(), ce);
            }
            // The error is logged and then rethrown unchanged, so callers see the same exception
            // they would have seen without the logging.
            throw ce;
        }
    }

    /**
     * Handles the end element. This method is called when the sax parses the end of each element.
     * 
     * @param name
     *            of the tag.
     * @throws {@link SAXException}
     */
    @Override
    public void endElement(String name) throws SAXException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<endElement(String name = " + name + ")");
        }
        super.endElement(name);
        // Clearing on every end tag means character data is never forwarded after any element
        // closes, until something sets currentElement again.
        this.currentElement = null;
    }

    /**
     * Handles character strings. This method is called when sax parses strings of characters.
     * 
     * @param buf
     *            Character array
     * @param offset
     *            of array to start.
     * @param len
     *            number of characters to process.
     */
    @Override
    public void characters(char[] buf, int offset, int len) {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<characters(char buf [] = " + Arrays.toString(buf) + ", int offset = "
                + offset + ", int len = " + len + ")");
        }
        // Characters are dropped when no subelement is active, because nothing in this class keeps
        // text of its own.
        if (this.currentElement != null) {
            this.currentElement.characters(buf, offset, len);
        }
    }

    /**
     * Get the XML tag.
     * 
     * @return the XML tag.
     */
    @Override
    public String getXmlTag() {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<getXmlTag(), return = " + XmlEnvironment.XMLTAG);
        }
        return XmlEnvironment.XMLTAG;
    }

    /**
     * Write to an XML representation.
     * 
     * @param osw
     *            the Output stream.
     * @param indent
     * @throws ConfigurationException
     */
    @Override
    public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException {
        try {

            // The opening tag carries only the name attribute from nameToXml, with no id, unlike
            // the file link set form.
            StringBuffer beginTag = new StringBuffer("<" + this.getXmlTag() + " " + this.nameToXml()
                + ">\n");
            try {
                osw.write(this.indent(indent));
                osw.write(beginTag.toString());
            } catch (IOException e) {
                throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR",
                    e.getMessage()));
            }
            Environment env = this.getEnvironment();
            // Links are written in index order, one level deeper than the environment tag; with
            // none, the begin and end tags follow each other directly.
            for (int i = 0; i < env.getNeighbourhoodLinksSize(); i++) {
                XmlNeighbourhoodLink xmlNeighbourhoodLink = new XmlNeighbourhoodLink(env
                    .getNeighbourhoodLink(i));
                xmlNeighbourhoodLink.toXml(osw, indent + 1);
            }

            StringBuffer endTag = new StringBuffer("</" + this.getXmlTag() + ">\n");
            try {
                osw.write(this.indent(indent));
                osw.write(endTag.toString());
            } catch (IOException e) {
                throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR",
                    e.getMessage()));
            }
        } catch (ConfigurationException ce) {
            if (logger.isEnabledFor(Level.ERROR)) {
                logger.error(ce.getLocalizedMessage(), ce);
            }
            throw ce;
        }
    }

    /**
     * Get the environment.
     * 
     * @return the {@link Environment}.
     */
    public Environment getEnvironment() {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<getEnvironment(), return = " + this.configElement);
        }
        // The cast fails with ClassCastException if configElement was set to something other than
        // an Environment.
        return (Environment) this.configElement;
    }

    /**
     * A string representation.
     * 
     * @return the string value.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        String sep = System.getProperty("line.separator");
        sb.append("XmlEnvironment: " + sep);
        sb.append("XMLTAG = " + XmlEnvironment.XMLTAG + System.getProperty("line.separator"));
        return sb.toString();
    }
}
