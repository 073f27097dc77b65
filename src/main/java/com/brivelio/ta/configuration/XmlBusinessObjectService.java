package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.BusinessObjectService;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ServiceMethod;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A XmlBusinessObjectService represents BusinessObjectService tags.
 * 
 */
class XmlBusinessObjectService extends XmlElement {
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlBusinessObjectService.class.getName()));

    static final String XMLTAG = "BusinessObjectService";

    /**
     * The constructor to be called if the tag was encountered in the XML stream.
     * 
     */
    public XmlBusinessObjectService() {
        // Sets the configuration element in the element hierarchy.
        setConfigurationElement(new BusinessObjectService());
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlBusinessObjectService(), returning  this = "
                        + this);
        }
    }

    /**
     * This constructor is called if not generating the XMLTag in the stream
     * from a BusinessObjectService.
     * 
     * @param cbos
     *            the BusinessObjectService.
     */
    public XmlBusinessObjectService(BusinessObjectService cbos) {
        // Sets the configuration element in the element hierarchy.
        setConfigurationElement(cbos);
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlBusinessObjectService(BusinessObjectService cbos = " 
                        + cbos + "), returning  this = "
                        + this);
        }

    }

    /**
     * This method is overridden so that we can process subsequent tags.
     * 
     * @param name
     *            the XML tag name.
     * @param attrs
     *            the Attributes.
     * @throws ConfigurationException
     *             if exception occurs in configuration of xml parsing
     */
    @Override
    public void startElement(String name, Attributes attrs)
            throws ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<startElement(String name = " 
                            + name 
                            + ", Attributes attrs = " + attrs + ")");
            }

            super.startElement(name, attrs);
            
            final IIdResolver resolver = this.getResolver();

            if (currentElement == null) {
                // As with boproperties, one child is open at a time; a start tag with no child
                // open creates it from the tag name and id, and deeper tags are forwarded to that
                // child.
                currentElement = resolver.createXmlElementWithId(resolver
                    .getClass(name), resolver.getId(attrs), null);

                currentElement.startTag(attrs);

            } else
                currentElement.startElement(name, attrs);
        } catch (ConfigurationException ce) {

            if (LOGGER.isEnabledFor(Level.ERROR) ) {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }

            throw ce;
        }
    }

    /**
     * Sets up the BusinessObjectService with its attributes.
     * 
     * @param attrs
     *            the Attributes.
     * @throws ConfigurationException
     *             if exception occurs in configuration of xml parsing
     */
    @Override
    public void startTag(Attributes attrs) throws ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<startTag(Attributes attrs = " 
                            + attrs + ")");
            }

            super.startTag(attrs);
            BusinessObjectService cbos = getBusinessObjectService();
            // serviceName and package are set even when they are absent, which leaves them null;
            // every later attribute is optional, and a missing one keeps whatever value the
            // BusinessObjectService constructor gave.
            cbos.setServiceName(attrs.getValue("serviceName"));
            cbos.setPackage(attrs.getValue("package"));

            // Get optional attributes
            String parent = attrs.getValue("parent");
            if (null != parent) {
                cbos.setParent(parent);
            }

            String isIntegrationService = attrs.getValue("integrationService");
            // Boolean.valueOf treats any text other than "true" (case ignored) as false.
            if (null != isIntegrationService)
                cbos.setIntegrationService(Boolean.valueOf(isIntegrationService));

            
            String sendReqCtx = attrs.getValue("sendReqCtx");
            if (null != sendReqCtx) {
                cbos.setSendRequestContext(Boolean.valueOf(sendReqCtx));
            }

            String securityRole = attrs.getValue("securityRole");
            if (null != securityRole) {
                cbos.setSecurityRole(securityRole);
            }

            String transactionType = attrs.getValue("transactionType");
            if (null != transactionType) {
                cbos.setTransactionType(transactionType);
            }

            String transactionAttribute = attrs.getValue("transactionAttribute");
            if (null != transactionAttribute) {
                cbos.setTransactionAttribute(transactionAttribute);
            }

            String session = attrs.getValue("session");
            if (null != session) {
                cbos.setSession(session);
            }

            String sendUser = attrs.getValue("sendUser");
            if (null != sendUser) {
                cbos.setSendUser(sendUser);
            }

            String sendDOL = attrs.getValue("sendDOL");
            if (null != sendDOL) {
                cbos.setSendDOL(sendDOL);
            }

            String returnDOL = attrs.getValue("returnDOL");
            if (null != returnDOL) {
                cbos.setReturnDOL(returnDOL);
            }
        } catch (ConfigurationException ce) {

            if (LOGGER.isEnabledFor(Level.ERROR) ) {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }

            throw ce;
        }
    }

    /**
     * This methods delegates the end tag to a child of _this_ by calling
     * super.endElement() or by taking the appropriate action (ex: if name =
     * the name of yourself then call yourself endTag:
     * 
     * @param name
     *            the name of the tag.
     * @throws SAXException
     *             if a ClassInformationException occurs while ending the tag
     */
    @Override
    public void endElement(String name) throws SAXException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<endElement(String name = " 
                        + name + ")");
        }

        super.endElement(name);

        try {
            // If the currentElement is null, then this is the end of this tag.
            if (currentElement == null) {
                endTag();
            }

            // Otherwise process the tag.
            else {
                // If end of current tag processed, end the current tag.
                if (currentElement.getXmlTag().compareTo(name) == 0) {
                    // The child is closed before its value is read, so the description or method
                    // it returns is complete.
                    currentElement.endTag();
                    // If current element is an XmlDescription, add the
                    // description to the BusinessObjectService
                    // and indicate to _this_ that there is no current
                    // XmlElement.
                    if (currentElement instanceof XmlDescription) {
                        XmlDescription xdescription = (XmlDescription) currentElement;
                        getBusinessObjectService().setDescription(
                            xdescription.getDescription());
                    } 
                    
                    // If current element is a XmlServiceMethod, add the
                    // ServiceMethod to the BusinessObjectService of
                    // this XmlBusinessObjectService.
                    else if (currentElement instanceof XmlServiceMethod) {
                        // Each method gets a back reference to its owning service before it is
                        // added, so the method and the service point to each other.
                        ServiceMethod csm = ((XmlServiceMethod) currentElement)
                            .getServiceMethod();
                        csm.setBusinessObjectService(getBusinessObjectService());
                        getBusinessObjectService().addServiceMethod(csm);
                    }
                    // Any other child type is closed and dropped without being stored.
                    currentElement = null;
                } 
                // Delegate endElement to currentElement.
                else
                    currentElement.endElement(name);
            }

        }
        // Add information about the xmlBusinessObjectService, so that we can
        // trace the exceptions.
        
        catch (ClassInformationException cie) {
            String extraInfo = cie.getLocalizedMessage()
                + ".  Extra info: Exception in endElement for tag = " + name
                + "and XmlBusinessObjectService = " + this;

            if (LOGGER.isEnabledFor(Level.ERROR) ) {
                LOGGER.error(extraInfo, cie);
            }
            // Only ClassInformationException is caught and wrapped as SAXException, with the
            // message text only and no cause; the parser callback cannot throw a checked type
            // outside SAXException.
            throw new SAXException(extraInfo);
        }
    }

    /**
     * This methods delegates characters to the child XmlElement currently
     * being processed.
     * 
     * @param buf
     *            the char Array.
     * @param offset
     *            the offset.
     * @param len
     *            the length.
     */
    @Override
    public void characters(char[] buf, int offset, int len) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<characters(char buf [] = " 
                        + Arrays.toString(buf) + ", int offset = " + offset
                        + ", int len = " + len
                        + ")");
        }

        if (currentElement != null) {
            currentElement.characters(buf, offset, len);
        }
    }

    /**
     * Returns the XML tag for this XmlBusinessObjectService.
     * 
     * @return the XML tag for this XmlBusinessObjectService.
     */
    @Override
    public String getXmlTag() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getXmlTag(), return = " 
                        + XmlBusinessObjectService.XMLTAG);
        }

        return XmlBusinessObjectService.XMLTAG;
    }

    /**
     * Writes the XmlBusinessObjectService object as XML into an
     * OutputStreamWriter.
     * 
     * @param osw
     *            the OutputStreamWriter.
     * @param indent
     *            the level of indentation.
     * @throws ConfigurationException
     *             if an exception occurs in configuration of xml parsing
     */
    @Override
    public void toXml(OutputStreamWriter osw, int indent)
            throws ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<toXml(OutputStreamWriter osw = " 
                            + osw + ", int indent = " + indent + ")");
            }

            BusinessObjectService cbos = getBusinessObjectService();
            // Lines use the platform line separator, whereas XmlBoProperties writes "\n".
            String sep = System.getProperty("line.separator");
    
            StringBuffer beginTag;
            try {

                // The start tag is written as separate lines, one attribute each, all indented one
                // level deeper than the tag name.
                beginTag = new StringBuffer("<" + getXmlTag() + sep);
                osw.write(indent(indent));
                osw.write(beginTag.toString());
    
                beginTag = new StringBuffer(nameToXml() + sep);
                osw.write(indent(indent + 1));
                osw.write(beginTag.toString());
    
                beginTag = new StringBuffer(idToXml() + sep);
                osw.write(indent(indent + 1));
                osw.write(beginTag.toString());
    
                // Attribute values here are not passed through replaceSpecialCharacters, so a
                // quote or "<" in a value is written as it is.
                beginTag = new StringBuffer("serviceName" + "=\"" 
                                            + cbos.getServiceName() + "\"" + sep);
                osw.write(indent(indent + 1));
                osw.write(beginTag.toString());
    
                beginTag = new StringBuffer("package" + "=\"" 
                                            + cbos.getPackage() + "\"" + sep);
                osw.write(indent(indent + 1));
                osw.write(beginTag.toString());
    
                beginTag = new StringBuffer("integrationService" + "=\"" 
                                            + cbos.isIntegrationService() + "\"" + sep);
                osw.write(indent(indent + 1));
                osw.write(beginTag.toString());
    
                beginTag = new StringBuffer("sendReqCtx" + "=\"" 
                                            + cbos.isSendRequestContext() + "\"" + sep);
                osw.write(indent(indent + 1));
                osw.write(beginTag.toString());
    
                // Optional attributes
                String securityRole = cbos.getSecurityRole();
                // An optional attribute is written only when it is non-null, which mirrors
                // startTag.
                if (null != securityRole) {
                    beginTag = new StringBuffer("securityRole" + "=\"" 
                                                + securityRole + "\"" + sep);
                    osw.write(indent(indent + 1));
                    osw.write(beginTag.toString());
                }
                String transactionType = cbos.getTransactionType();
                if (null != transactionType) {
                    beginTag = new StringBuffer("transactionType" + "=\"" 
                                                + transactionType + "\"" + sep);
                    osw.write(indent(indent + 1));
                    osw.write(beginTag.toString());
                }
                String transactionAttribute = cbos.getTransactionAttribute();
                if (null != transactionAttribute) {
                    beginTag = new StringBuffer("transactionAttribute" + "=\"" 
                                                + transactionAttribute + "\"" + sep);
                    osw.write(indent(indent + 1));
                    osw.write(beginTag.toString());
                }
                String session = cbos.getSession();
                if (null != session) {
                    beginTag = new StringBuffer("session" + "=\"" 
                                                + session + "\"" + sep);
                    osw.write(indent(indent + 1));
                    osw.write(beginTag.toString());
                }
                String sendUser = cbos.getSendUser();
                if (null != sendUser) {
                    beginTag = new StringBuffer("sendUser" + "=\"" 
                                                + sendUser + "\"" + sep);
                    osw.write(indent(indent + 1));
                    osw.write(beginTag.toString());
                }
    
                String sendDOL = cbos.getSendDOL();
                if (null != sendDOL) {
                    beginTag = new StringBuffer("sendDOL" + "=\"" 
                                                + sendDOL + "\"" + sep);
                    osw.write(indent(indent + 1));
                    osw.write(beginTag.toString());
                }
    
                String returnDOL = cbos.getReturnDOL();
                if (null != returnDOL) {
                    beginTag = new StringBuffer("returnDOL" + "=\"" 
                                                + returnDOL + "\"" + sep);
                    osw.write(indent(indent + 1));
                    osw.write(beginTag.toString());
                }
    
                // parent is written only when it is non-null, and last, followed by the ">" that
                // closes the start tag.
                String parent = cbos.getParent();
                beginTag = new StringBuffer((null != parent ? "parent" + "=\"" 
                                            + parent + "\"" : "") +  ">" + sep);
                osw.write(indent(indent + 1));
                osw.write(beginTag.toString());
            
            } catch (IOException e) {
                // Add error message and rethrow exception
                Object[] args ={ "Exception while trying to write " 
                                 + "Business Object Service to Xml."};
                throw new ConfigurationException(e, new LocalizedMessage(
                    "CFG_XML_WRITE_ERROR", args));
            }
            // The description element is always written, even when it is null, before the service
            // methods.
            new XmlDescription(cbos.getDescription()).toXml(osw, indent + 1);
    
            
            // The list is copied before it is iterated, so the loop works on its own list rather
            // than on the service's collection.
            List serviceMethods = new ArrayList(cbos.getServiceMethods());
    
            for (int i = 0; i < serviceMethods.size(); i++) {
                new XmlServiceMethod((ServiceMethod) serviceMethods.get(i))
                    .toXml(osw, indent + 1);
            }

            try {
                // Set up and write endTag to the stream.
                StringBuffer endTag = new StringBuffer("</" + getXmlTag() + ">"
                                                       + sep);
                osw.write(indent(indent));
                osw.write(endTag.toString());
            
            } catch (IOException e) {
                // Add new error message and rethrow exception.
                Object[] args = {"Exception while trying to write" 
                                  + "Business Object Service to Xml."};

                throw new ConfigurationException(e, new LocalizedMessage(
                    "CFG_XML_WRITE_ERROR", args));
            }
        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR) ) {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }
            
            throw ce;
        }
    }

    /**
     * Returns the BusinessObjectService.
     * 
     * @return the BusinessObjectService.
     */
    public BusinessObjectService getBusinessObjectService() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getBusinessObjectService(), return = "
                        + this.configElement);
        }

        // The cast holds because both constructors set a BusinessObjectService.
        return (BusinessObjectService) getConfigurationElement();
    }

    /**
     * Returns this XmlBusinessObjectService stringified.
     * 
     * @return this XmlBusinessObjectService stringified.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append("XMLTAG = " + XmlBusinessObjectService.XMLTAG
                  + System.getProperty("line.separator"));

        return sb.toString();
    }
}
