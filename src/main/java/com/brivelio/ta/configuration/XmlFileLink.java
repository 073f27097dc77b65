package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * XML representation of a {@link FileLink}. There can be many file links in a file link set. Each
 * fileLink XML tag contains the file link.
 * 
 * <pre>
 *    &lt;filelink XML-LINK="SIMPLE" HREF="claim.scr"&gt;&lt;/filelink&gt;
 * </pre>
 *
 */
class XmlFileLink extends XmlLink {
    /** Logger. */
    private static final Logger LOGGER = Logger.getLogger(LogUtils
        .loggerName(XmlFileLink.class.getName()));
    /** XML Tag. */
    static final String XMLTAG = "filelink";

    /**
     * Default Constructor. Creates a filelink object.
     */
    public XmlFileLink() {
        super();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlFileLink(), returning  this = " + this);
        }
    }

    /**
     * Constructor. Creates a filelink with a string name.
     * 
     * @param href
     *            the name of the link.
     */
    public XmlFileLink(String href) {
        super();
        // The href is kept as the link name; toXml writes it back out as the HREF attribute.
        this.name = href;
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlFileLink(String href = " + href + "), returning  this = " + this);
        }
    }

    /**
     * Get the XML tag.
     * 
     * @return the XML tag or header.
     */
    @Override
    public String getXmlTag() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getXmlTag(), return = " + XmlFileLink.XMLTAG);
        }
        return XmlFileLink.XMLTAG;
    }

    /**
     * To the XML format.
     * 
     * @param osw
     *            Output stream
     * @param indent
     *            Indent value.
     * @throws ConfigurationException
     */
    @Override
    public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent
                    + ")");
            }

            // The tag is written as one self-contained line with an empty body. A name of a.scr
            // gives <filelink XML-LINK="SIMPLE" HREF="a.scr"></filelink>. The name is not escaped,
            // so a quote in it breaks the attribute.
            StringBuffer tag = new StringBuffer("<" + this.getXmlTag()
                + " XML-LINK=\"SIMPLE\"" + " HREF=\"" + this.getName() + "\"></"
                + this.getXmlTag() + ">\n");
            try {
                osw.write(this.indent(indent));
                osw.write(tag.toString());
            } catch (IOException e) {
                // Only the IOException message text goes into the localized message; the exception
                // itself is kept as the cause.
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

    /**
     * Get a string representation.
     * 
     * @return the string value.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        String sep = System.getProperty("line.separator");
        sb.append("XmlFileLink: " + sep);
        sb.append("XMLTAG = " + XmlFileLink.XMLTAG + System.getProperty("line.separator"));
        return sb.toString();
    }
}
