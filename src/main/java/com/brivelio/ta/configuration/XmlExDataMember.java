package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ExceptionDataMember;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A data member of the exception element. An example of the exDataMember element is ...
 * 
 * <br>
 * 
 * <pre>
 * &lt;exDataMember dataname = &quot;foo&quot; type = &quot;int&quot;&gt;
 * &lt;value&gt;0&lt;/value&gt;
 * &lt;/exDataMember&gt;
 * </pre>
 * <p>
 * where the attributes dataname and type are mandatory and the value subelement is optional.
 * 
 * 
 */
public class XmlExDataMember extends XmlElement {
    /** Logger. */
    private static final Logger LOGGER = Logger.getLogger(LogUtils
        .loggerName(XmlExDataMember.class.getName()));

    /** XML Tag. */
    static final String XMLTAG = "exDataMember";

    /**
     * Default Constructor. Creates an empty exDataMember object
     */
    public XmlExDataMember() {
        super();
        // A new ExceptionDataMember is created here so that startTag has an object to set the
        // member type on.
        this.configElement = new ExceptionDataMember();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlExDataMember(), returning  this = " + this);
        }
    }

    /**
     * Constructor. Creates an exDataMember with the {@link ExceptionDataMember}.
     * 
     * @param edm
     *            an {@link ExceptionDataMember}
     */
    public XmlExDataMember(ExceptionDataMember edm) {
        super();
        this.configElement = edm;
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlExDataMember(ExceptionDataMemeber edm = " + edm
                + "), returning  this = " + this);
        }
    }

    /**
     * Get the Exception Data Member.
     * 
     * @return the {@link ExceptionDataMember}.
     */
    public ExceptionDataMember getExceptionDataMember() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getExceptionDataMember(), return = " + this.configElement);
        }
        return (ExceptionDataMember) this.configElement;
    }

    /**
     * Any start element message coming here shows that some of the subelement is initialized. Note:
     * This ExceptionDataMember object is NOT interested in the start element message. This
     * ExceptionDataMember object is only interested in what tags were coming in.
     * 
     * @param name
     *            start element tag.
     * @param attrs
     *            start element attribute.
     * @throws {@link ConfigurationException}.
     */

    @Override
    public void startElement(String name, Attributes attrs) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs
                + ")");
        }
        // The first start tag seen creates the active subelement through the resolver; later start
        // tags are passed down to it until its own end tag clears it.
        IIdResolver resolver = this.getResolver();
        if (this.currentElement == null) {
            this.currentElement = resolver.createXmlElementWithId(resolver.getClass(name), resolver
                .getId(attrs), null);
            this.currentElement.startTag(attrs);
        } else {
            this.currentElement.startElement(name, attrs);
        }
    }

    /**
     * Handles the start tag. This is the equivalent of the start element, but within an element.
     * 
     * @param attrs
     *            start tag attributes.
     * @throws {@link ConfigurationException}
     */
    @Override
    public void startTag(Attributes attrs) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<startTag(Attributes attrs = " + attrs + ")");
        }
        // The base handler reads the common attributes first, then the type attribute is copied; a
        // missing type gives null.
        super.startTag(attrs);
        ExceptionDataMember edm = this.getExceptionDataMember();
        edm.setMemberType(attrs.getValue("type"));
    }

    /**
     * Handles the end element. This method is called when the sax parses the end of each element.
     * 
     * @param name
     *            end tag.
     * @throws {@link SAXException}
     */
    @Override
    public void endElement(String name) throws SAXException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<endElement(String name = " + name + ")");
        }
        super.endElement(name);
        try {
            // With no active subelement, the end tag is taken to belong to this element itself, so
            // this element's endTag runs.
            if (this.currentElement == null) {
                this.endTag();
            } else if (this.currentElement.getXmlTag().equals(name)) {
                // End of this element's associated tag;
                this.currentElement.endTag();
                // Clearing here lets the next start tag create a new subelement instead of nesting
                // inside the finished one.
                this.currentElement = null;
            } else {
                // Defer to the subelement's endElement
                this.currentElement.endElement(name);
            }

        } catch (Exception e) {
            String info = e.getLocalizedMessage()
                + ".  Exception in end element for tag "
                + name
                + ", and XmlExDataMember "
                + this;
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(e.getLocalizedMessage(), e);
            }
            throw new SAXException(info);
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
            LOGGER.info("<<getXmlTag(), return = " + XMLTAG);
        }
        return XMLTAG;
    }

    /**
     * To the XML format.
     * 
     * @param oput
     *            Output stream.
     * @param indent
     *            indent value.
     * @throws {@link ClassInformationException}, {@link ConfigurationException}
     */
    @Override
    public void toXml(OutputStreamWriter oput, int indent) throws ClassInformationException,
        ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<toXml(OutputStreamWriter oput = " + oput + ", int indent = " + indent
                    + ")");
            }
            // A wrong configElement type fails here with ClassCastException.
            ExceptionDataMember edm = this.getExceptionDataMember();

            // The name and type attributes go on their own lines, one indent level deeper than the
            // tag. For indent 2 they get three levels and the tag gets two. A null type is left
            // out, which startTag reads back as null.
            String tabs = this.indent(indent + 1);
            StringBuffer beginTag = new StringBuffer("<" + this.getXmlTag() + "\n" + tabs
                + this.nameToXml() + (edm.getMemberType() == null ? "" : "\n" + tabs + "type=\""
                + this.replaceSpecialCharacters(edm.getMemberType()) + "\"") + ">\n");
            try {
                oput.write(this.indent(indent));
                oput.write(beginTag.toString());
            } catch (IOException ioe) {
                String info = ioe.getLocalizedMessage()
                    + ".  Exception in to Xml on XmlExDataMember "
                    + this;
                throw new ConfigurationException(ioe, new LocalizedMessage(
                    "CFG_XML_WRITE_ERROR", info));
            }
            // Only the begin and end tags are written; the member's value is not written here, so
            // a value read from XML does not survive a round trip.
            try {
                oput.write(this.indent(indent));
                oput.write("</" + this.getXmlTag() + ">\n");
            } catch (IOException ioe) {
                String info = ioe.getLocalizedMessage()
                    + ".  Exception in to Xml on XmlExDataMember "
                    + this;
                throw new ConfigurationException(ioe, new LocalizedMessage(
                    "CFG_XML_WRITE_ERROR", info));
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
        sb.append("XmlExDataMember: " + sep);
        sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));
        return sb.toString();
    }
}
