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
 * XML file Link set contains a collection of file Links. Abstract class to be subclassed by
 * classes dealing with file Links.
 * 
 * Example: An abstract file link set. <br>
 * <pre>
 * &lt;someFileLinkSet xmi:id="FLS0"&gt;
 *      &lt;filelink HREF="foo1.txt" XML-LINK="SIMPLE"/&gt;
 *      &lt;filelink HREF="foo2.txt" XML-LINK="SIMPLE"/&gt;
 * &lt;/someFileLinkSet&gt;
 * </pre>
 * 
 * 
 */
abstract class XmlFileLinkSet extends XmlElement {

    /** Logger. */
    private static final Logger LOGGER = Logger.getLogger(LogUtils
        .loggerName(XmlFileLinkSet.class.getName()));

    /**
     * Default Constructor. Creates an empty set for file links.
     * 
     */
    public XmlFileLinkSet() {
        super();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlFileLinkSet(), returning  this = " + this);
        }
    }

    /**
     * Get the file link set.
     * 
     * @return the file link set.
     */
    protected abstract FileLinkSet getFileLinkSet();

    /**
     * Handles the start element. This method is called when the sax parses the start of each
     * element.
     * 
     * @param name
     *            start tag
     * @param attrs
     *            start elementattributes.
     * @throws {@link ConfigurationException}
     */
    @Override
    public void startElement(String name, Attributes attrs) throws ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs
                    + ")");
            }
            super.startElement(name, attrs);
            // The child is recognised by its tag name only and is not made into an element. Its
            // HREF value is added directly, and a missing HREF adds null.
            if (XmlFileLink.XMLTAG.equals(name)) {
                String fName = attrs.getValue("HREF");
                this.getFileLinkSet().addFileLink(fName);
            }
        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }
            throw ce;
        }
    }

    /**
     * Handles the end element. This method is called when the sax parses the end of each element.
     * 
     * @param name
     *            end tag element.
     * @throws {@link SAXException}
     */
    @Override
    public void endElement(String name) throws SAXException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<endElement(String name = " + name + ")");
        }
        super.endElement(name);
        // Clearing on every end tag keeps no subelement active, so end tags are never passed on to
        // a child.
        this.currentElement = null;
    }

    /**
     * To XML format.
     * 
     * @param osw
     *            Output stream
     * @param indent
     *            Indent value.
     * @throws {@link ConfigurationException}
     */
    @Override
    public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent
                    + ")");
            }

            // Unlike the environment tag, the file link set writes both name and id, so the set's
            // id survives a write and a read.
            StringBuffer beginTag = new StringBuffer("<" + this.getXmlTag() + " " + this.nameToXml()
                + " " + this.idToXml() + ">\n");
            try {
                osw.write(this.indent(indent));
                osw.write(beginTag.toString());
            } catch (IOException e) {
                throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e
                    .getMessage()));
            }
            FileLinkSet fileLinkSet = this.getFileLinkSet();
            // The size is read once before the loop, so the set is expected to stay unchanged
            // while it is being written.
            int size = fileLinkSet.getFileLinksSize();
            for (int i = 0; i < size; i++) {
                // Each stored link is wrapped in a new XmlFileLink just for writing, one indent
                // level below the set.
                XmlFileLink xmlFileLink = new XmlFileLink(fileLinkSet.getFileLink(i));
                xmlFileLink.toXml(osw, indent + 1);
            }

            StringBuffer endTag = new StringBuffer("</" + this.getXmlTag() + ">\n");
            try {
                osw.write(this.indent(indent));
                osw.write(endTag.toString());
            } catch (IOException e) {
                throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e
                    .getMessage()));
            }
        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }
            throw ce;
        }
    }
}
