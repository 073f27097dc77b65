package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ParameterInformation;
import com.brivelio.ta.classinformation.ServiceMethod;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Corresponds to a ServiceMethod element used by the ConfigurationHandler class. Used
 * principally for parsing XML and for writing XML.
 * 
 */
class XmlServiceMethod extends XmlElement {
    /**
     * For logging.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlServiceMethod.class.getName()));

    /**
     * XML Tag.
     */
    static final String XMLTAG = "serviceMethod";

    // Methods.
    /**
     * Constructor.
     */
    public XmlServiceMethod() {
        configElement = new ServiceMethod();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlServiceMethod(), returning " + " this = " + this);
        }
    }

    /**
     * Constructor.
     * 
     * @param csm
     */
    public XmlServiceMethod(ServiceMethod csm) {
        configElement = csm;
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlServiceMethod(ServiceMethod csm = " + csm + "), returning " + " this = " + this);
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
                currentElement = resolver.createXmlElementWithId(resolver.getClass(name), resolver
                        .getId(attrs), null);
                currentElement.startTag(attrs);
            } else {
                currentElement.startElement(name, attrs);
            }
        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }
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
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<startTag(Attributes attrs = " + attrs + ")");
            }
            super.startTag(attrs);

            // Retrieve XML attributes and set them into the corresponding ServiceMethod.
            ServiceMethod csm = getServiceMethod();
            // returnType is set unconditionally, so a missing attribute stores null.
            csm.setReturnInformation(attrs.getValue("returnType"));
            // If derived return type exists, then set it in ServiceMethod
            String derivedtype = attrs.getValue("derivedReturnType");
            // Each optional attribute below is applied only when present, so the ServiceMethod
            // keeps its own value for anything absent.
            if (derivedtype != null) {
                csm.setDerivedReturnType(derivedtype);
            }

            // Get the Security Role and if it exists, then set it in ServiceMethod
            String securityRole = attrs.getValue("securityRole");
            if (null != securityRole) {
                csm.setSecurityRole(securityRole);
            }

            // Get the Transaction Type, if set
            String transactionType = attrs.getValue("transactionType");
            if (null != transactionType) {
                csm.setTransactionType(transactionType);
            }

            // Get the Transaction Attribute, if set
            String transactionAttribute = attrs.getValue("transactionAttribute");
            if (null != transactionAttribute) {
                csm.setTransactionAttribute(transactionAttribute);
            }

            // Get the session
            String session = attrs.getValue("session");
            if (null != session) {
                csm.setSession(session);
            }

            // Get the send user
            String sendUser = attrs.getValue("sendUser");
            if (null != sendUser) {
                csm.setSendUser(sendUser);
            }

            // Get the send DOL
            String sendDOL = attrs.getValue("sendDOL");
            if (null != sendDOL) {
                csm.setSendDOL(sendDOL);
            }

            // Get the return DOL
            String returnDOL = attrs.getValue("returnDOL");
            if (null != returnDOL) {
                csm.setReturnDOL(returnDOL);
            }

            // Get the send as attachment flag, defaulting to false
            String useMimeAttach = attrs.getValue("asAttachment");
            if (null == useMimeAttach) {
                useMimeAttach = "false";
            }
            // Boolean.valueOf gives true only for "true", ignoring case. Any other text, such as
            // "yes", gives false, as does a missing attribute.
            csm.setAsAttachment(Boolean.valueOf(useMimeAttach));

            // methodId is required. If it is missing or not numeric, Integer.parseInt throws
            // NumberFormatException, which the ConfigurationException handler below does not
            // catch.
            csm.setMethodId(Integer.parseInt(attrs.getValue("methodId")));

        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }
            throw ce;
        }
    }

    /**
     * Called by SAX when the end of this element is reached. If currentElement is null, then an end
     * tag has been reached that is expected to be handled by the current class, so we call
     * endTag(). If currentElement is not null and its XML tag matches that of the element now
     * ending, then we call endTag() on the currentElement. Then if the currentElement is either a
     * Description, a Parameter or a Throws, we retrieve the Description, ParameterInformation or
     * Exception respectively and insert it into the ServiceMethod. If currentElement is not null
     * and the element now ending does not match the XML tag of currentElement, then the element
     * now ending is an element contained within the currentElement. We therefore let this now
     * ending element handle itself, by passing the endElement call to currentElement.
     * 
     * @param name
     * @throws SAXException
     */
    @Override
    public void endElement(String name) throws SAXException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<endElement(String name = " + name + ")");
        }
        // super.endElement runs outside the try, so its exceptions propagate without being logged
        // here.
        super.endElement(name);
        try {
            if (currentElement == null) {
                endTag();
            } else if (currentElement.getXmlTag().compareTo(name) == 0) {
                // The xml names match. The instances should also match
                currentElement.endTag();
                // The finished child's type decides where its result goes: a description replaces,
                // while parameters and exceptions accumulate in document order.
                if (currentElement instanceof XmlDescription) {
                    XmlDescription xdescription = (XmlDescription) currentElement;
                    getServiceMethod().setDescription(xdescription.getDescription());
                } else if (currentElement instanceof XmlParameter) {
                    XmlParameter xparameterinfo = (XmlParameter) currentElement;
                    getServiceMethod().addParameter(xparameterinfo.getParameter());
                } else if (currentElement instanceof XmlThrows) {
                    XmlThrows xthrows = (XmlThrows) currentElement;
                    getServiceMethod().addException(xthrows.getThrows());
                }
                currentElement = null;
            } else {
                currentElement.endElement(name);
            }
        } catch (ClassInformationException cie) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(cie.getLocalizedMessage(), cie);
            }
            System.out.println(cie.toString());
            cie.printStackTrace();
            currentElement = null;
        } catch (ConfigurationException ce) {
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
        int i;
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent + ")");
            }
            ServiceMethod csm = getServiceMethod();
            String sep = System.getProperty("line.separator");
            // Create and output the "beginning of tag" part and the "name" attribute of
            // the XML
            // representation of this element.
            try {
                // Each attribute is written on its own line, one indent level deeper than the tag
                // name.
                StringBuffer beginTag = new StringBuffer("<" + getXmlTag() + sep);
                osw.write(indent(indent));
                osw.write(beginTag.toString());
                beginTag = new StringBuffer(nameToXml() + sep);
                osw.write(indent(indent + 1));
                osw.write(beginTag.toString());
                // Create a the returnType attribute of the XML representation of this
                // element.
                beginTag = new StringBuffer("returnType=\"" + escapeXml(csm.getReturnInformation()) + "\"" + sep);
                osw.write(indent(indent + 1));
                osw.write(beginTag.toString());

                // Create a the securityRole attribute of the XML representation of this
                // element if it exists.
                if (csm.getMethodSecurityRole() != null) {
                    beginTag = new StringBuffer("securityRole=\"" + escapeXml(csm.getSecurityRole()) + "\""
                            + sep);
                    osw.write(indent(indent + 1));
                    osw.write(beginTag.toString());
                }

                // Create a the transactionType attribute of the XML representation of
                // this
                // element if it exists.
                if (csm.getMethodTransactionType() != null) {
                    beginTag = new StringBuffer("transactionType=\"" + escapeXml(csm.getTransactionType()) + "\""
                            + sep);
                    osw.write(indent(indent + 1));
                    osw.write(beginTag.toString());
                }

                // Create a the transactionAttribute attribute of the XML representation
                // of this
                // element if it exists.
                if (csm.getMethodTransactionAttribute() != null) {
                    beginTag = new StringBuffer("transactionAttribute=\""
                            + escapeXml(csm.getTransactionAttribute()) + "\"" + sep);
                    osw.write(indent(indent + 1));
                    osw.write(beginTag.toString());
                }

                // Create a the session attribute of the XML representation of this
                // element if it exists.
                if (csm.getMethodSession() != null) {
                    beginTag = new StringBuffer("session=\"" + escapeXml(csm.getSession()) + "\"" + sep);
                    osw.write(indent(indent + 1));
                    osw.write(beginTag.toString());
                }

                // Create a the sendUser attribute of the XML representation of this
                // element if it exists.
                if (csm.getMethodSendUser() != null) {
                    beginTag = new StringBuffer("sendUser=\"" + escapeXml(csm.getSendUser()) + "\"" + sep);
                    osw.write(indent(indent + 1));
                    osw.write(beginTag.toString());
                }

                // Create a the sendDOL attribute of the XML representation of this
                // element if it exists.
                if (csm.getMethodSendDOL() != null) {
                    beginTag = new StringBuffer("sendDOL=\"" + escapeXml(csm.getSendDOL()) + "\"" + sep);
                    osw.write(indent(indent + 1));
                    osw.write(beginTag.toString());
                }

                // Create a the returnDOL attribute of the XML representation of this
                // element if it exists.
                if (csm.getMethodReturnDOL() != null) {
                    beginTag = new StringBuffer("returnDOL=\"" + escapeXml(csm.getReturnDOL()) + "\"" + sep);
                    osw.write(indent(indent + 1));
                    osw.write(beginTag.toString());
                }

                // Create the asAttachment attribute of the XML representation of this
                // element.
                beginTag = new StringBuffer("asAttachment=\"" + csm.getAsAttachment() + "\"" + sep);
                osw.write(indent(indent + 1));
                osw.write(beginTag.toString());

                // methodId is always written last because it also closes the start tag with ">".
                // Any new attribute must be written before it.
                beginTag = new StringBuffer("methodId=\"" + csm.getMethodId() + "\">" + sep);
                osw.write(indent(indent + 1));
                osw.write(beginTag.toString());
            } catch (IOException e) {
                // The message carries this object's toString rather than the IOException text.
                String extraInfo = "Exception at toXml on ServiceMethod " + this;
                throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", extraInfo));
            }
            // Generate a Description element for the description, if it exists, within
            // this
            // serviceMethod.
            String description = csm.getDescription();
            // The description element is written only when it is non-null. A null description
            // gives no element.
            if (description != null) {
                new XmlDescription(description).toXml(osw, indent + 1);
            }
            // Generate a Parameter element for each parameter within this serviceMethod.
            List parameters = csm.getParameters();
            // Parameters are written in list order, which is the order endElement added them in.
            for (i = 0; i < parameters.size(); i++) {
                new XmlParameter((ParameterInformation) parameters.get(i)).toXml(osw, indent + 1);
            }

            // Generate a Throws element for each exception within this serviceMethod.
            List throws_ = new ArrayList(csm.getExceptions());
            for (i = 0; i < throws_.size(); i++) {
                new XmlThrows((String) throws_.get(i)).toXml(osw, indent + 1);
            }

            // Create and output the "end of tag" part of the XML representation of this
            // element.
            try {
                StringBuffer endTag = new StringBuffer("</" + getXmlTag() + ">" + sep);
                osw.write(indent(indent));
                osw.write(endTag.toString());
            } catch (IOException e) {
                String extraInfo = "Exception at toXml on ServiceMethod " + this;
                throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", extraInfo));
            }
        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }
            throw ce;
        }
    }

    /**
     * Returns the ServiceMethod object represented by this object. This is not safe as it violates
     * the contravariance restriction and as it doesn't use generics. But it means
     * that we don't have to call ((ServiceMethod)configElement) everywhere.
     * 
     * @return ServiceMethod
     */
    public ServiceMethod getServiceMethod() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getServiceMethod(), return = " + configElement);
        }
        return (ServiceMethod) configElement;
    }

    /**
     * Escapes a value for use inside a double-quoted XML attribute.
     * 
     * @param value
     * @return String
     */
    private String escapeXml(Object value) {
        return replaceSpecialCharacters(String.valueOf(value));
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
        return sb.toString();
    }
}
// end of class XmlServiceMethod
