package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ExceptionDataMember;
import com.brivelio.ta.classinformation.ExceptionElement;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An Exception to have applied to it any expressions returning Exceptions.
 *
 * <pre>
 * &lt;exception fullclassname="java.lang.Exception" dataMembers="true"&gt;
 *        &lt;exDataMember dataname="detailMessage" type="java.lang.String"&gt;
 *            &lt;value xsi:nil="true" /&gt;
 *        &lt;/exDataMember&gt;
 *        &lt;exDataMember dataname="cause" type="java.lang.Throwable"&gt;
 *        :
 *        &lt;/exDataMember&gt;
 *    &lt;/exception&gt;
 * </pre>
 * <p>
 * Here the attribute fullclass name is mandatory, but the attribute dataMember is optional, with
 * the default value being false. Note also that each data member is in itself optionally an
 * exDataMember.
 *
 *
 */
public class XmlException extends XmlElement {
    /** Logger. */
    private static final Logger LOGGER = Logger.getLogger(LogUtils
            .loggerName(XmlException.class.getName()));
    /** the XML tag. */
    static final String XMLTAG = "exception";

    /**
     * Default Constructor. Creates an empty exception object
     */
    public XmlException() {
        super();
        // A new ExceptionElement starts with no data members, so toXml writes only the opening and
        // closing tags.
        this.configElement = new ExceptionElement();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlException(), returning  this = " + this);
        }
    }

    /**
     * Constructor. Create an Exception Element
     *
     * @param eXe
     *            the exception.
     */
    public XmlException(ExceptionElement eXe) {
        super();
        this.configElement = eXe;
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlException(Exception exe = " + eXe + "), returning  this = " + this);
        }
    }

    /**
     * get the exception element for this object.
     *
     * @return {@link ExceptionElement}.
     */
    public ExceptionElement getExceptionElement() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getExceptionElement(), return = " + this.configElement);
        }
        return (ExceptionElement) this.configElement;
    }

    /**
     * Defer everything down to the data member.
     * 
     * @param name
     *            start tag data.
     * @param attrs
     *            the start tag attributes.
     */
    @Override
    public void startElement(String name, Attributes attrs) throws ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs
                        + ")");
            }
            IIdResolver resolver = this.getResolver();
            // While no child is open, a start tag creates one through the resolver and hands it
            // its attributes; further tags go down to that child until its end tag arrives.
            if (this.currentElement == null) {
                this.currentElement = resolver.createXmlElementWithId(resolver.getClass(name),
                        resolver.getId(attrs), null);
                this.currentElement.startTag(attrs);
            } else {
                this.currentElement.startElement(name, attrs);
            }
        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }
            throw ce;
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
        super.startTag(attrs);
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
            // A null currentElement means this end tag closes the exception element itself.
            if (this.currentElement == null) {
                this.endTag();
            } else if (this.currentElement.getXmlTag().equals(name)) {
                // End of this element's associated tag
                this.currentElement.endTag();
                // Only exDataMember children are stored on the element when they close; any other
                // child type is dropped when currentElement is cleared.
                if (this.currentElement instanceof XmlExDataMember) {
                    XmlExDataMember xedm = (XmlExDataMember) this.currentElement;
                    try {
                        // The member is added only after its endTag has run, so it already holds
                        // everything parsed inside its tag.
                        this.getExceptionElement().addDataMember(xedm.getExceptionDataMember());
                    } catch (ClassInformationException cie) {
                        String extraInfo = cie.getLocalizedMessage()
                                + ".  Extra info: exception on end element"
                                + "for tag "
                                + name
                                + " and XmlException: "
                                + this;
                        // This SAXException is itself caught by the outer catch below and wrapped
                        // a second time, so its message appears twice in the final text.
                        throw new SAXException(extraInfo);
                    }
                }
                this.currentElement = null;
            } else {
                // Defer to the subelement's end element
                this.currentElement.endElement(name);
            }
        } catch (Exception e) {
            String extraInfo = e.getLocalizedMessage()
                    + ".  Extra info: exception on end element" + "for tag " + name
                    + " and XmlException: " + this;
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(extraInfo, e);
            }
            throw new SAXException(extraInfo);
        }
    }

    /**
     * Get the XML tag.
     *
     * @return XML Tag.
     */
    @Override
    public String getXmlTag() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getXmlTag(), return = " + XmlException.XMLTAG);
        }
        return XmlException.XMLTAG;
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
                LOGGER.info("<<toXml(OutputStreamWriter oput = " + oput + ", int indent = "
                        + indent + ")");
            }
            ExceptionElement eXe = this.getExceptionElement();

            // The name attribute is written on its own line, one indent level below the tag.
            String tabs = this.indent(indent + 1);
            StringBuffer beginTag = new StringBuffer("<" + this.getXmlTag() + "\n" + tabs
                    + this.nameToXml() + "\n");
            try {
                oput.write(this.indent(indent));
                oput.write(beginTag.toString());
            } catch (IOException ioe) {
                String info = ioe.getLocalizedMessage()
                        + ".  Extra info: exception in toXml on " + "XmlException " + this;
                throw new ConfigurationException(ioe, new LocalizedMessage(
                        "CFG_XML_WRITE_ERROR", info));
            }
            // Do all of the children data Members.
            List dMems = eXe.getDataMembers();
            for (int i = 0; i < dMems.size(); i++) {
                ExceptionDataMember member = (ExceptionDataMember) dMems.get(i);
                XmlExDataMember xedm = new XmlExDataMember(member);
                xedm.toXml(oput, indent + 1);
            }
            try {
                oput.write(this.indent(indent));
                oput.write("</" + this.getXmlTag() + ">\n");
            } catch (IOException ioe) {
                String info = ioe.getLocalizedMessage()
                        + ".  Extra info: exception in toXml on " + "XmlException " + this;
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
     * string representation of the value.
     *
     * @return the string value.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        String sep = System.getProperty("line.separator");
        sb.append("XmlException: " + sep);
        sb.append("XMLTAG = " + XmlException.XMLTAG + System.getProperty("line.separator"));
        return sb.toString();
    }
}
