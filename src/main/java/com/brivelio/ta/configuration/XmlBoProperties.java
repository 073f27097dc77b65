package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.BoProperties;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ModifierInformation;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class is used to represent boproperties tags.
 * 
 */
class XmlBoProperties extends XmlElement {
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlBoProperties.class.getName()));
 
    static final String XMLTAG = "boproperties";

    /**
     * The constructor to be called if the tag was encountered in the XML
     * stream.
     * 
     */
    public XmlBoProperties() {
        this.configElement = new BoProperties(); // Sets the element in the
        // element hierarchy.
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlBoProperties(), returning  this = " + this);
        }
    }

    /**
     * This constructor is called if not generating the XMLTag in the stream
     * from a BoProperties.
     * 
     * @param boProperties
     *            the BoProperties.
     */
    public XmlBoProperties(BoProperties boProperties) {
        this.configElement = boProperties; // Sets the element in the element
                                           // hierarchy.
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<XmlBoProperties(BoProperties boProperties), returning  this = " + this);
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
     *             if an exception occurs in xml parsing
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
            
            IIdResolver resolver = this.getResolver();

            if (currentElement == null) {
                // Only one child element is tracked at a time; the first start tag seen while no
                // child is open creates the child from the tag name and id attribute, and later
                // start tags are nested inside that child and are forwarded to it.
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
     * Sets up the BoProperties with its attributes.
     * 
     * @param attrs
     *            the Attributes.
     * @throws ConfigurationException
     *             if an exception occurs in xml parsing
     */
    @Override
    public void startTag(Attributes attrs) throws ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<startTag(Attributes attrs = " 
                            + attrs + ")");
            }

            super.startTag(attrs);

            BoProperties bp = getBoProperties();

            // Integer.parseInt throws NumberFormatException on a missing or non-numeric
            // parentclassid or classid; that is unchecked and is not caught by the
            // ConfigurationException handler below.
            bp.setParentClassId(Integer.parseInt(attrs.getValue("parentclassid")));
            bp.setClassId(Integer.parseInt(attrs.getValue("classid")));
            bp.setUuid(attrs.getValue("uuid"));
            bp.setFactoryUuid(attrs.getValue("factoryuuid"));
            // Boolean.valueOf yields false for a missing attribute or any text other than "true"
            // (case ignored), so absent flags read as false.
            bp.setExported(Boolean.valueOf(attrs.getValue("exported")));
            bp.setTableName(attrs.getValue("tablename"));
            bp.setColumnName(attrs.getValue("columnname"));
            bp.setPackageName(attrs.getValue("packagename"));
            bp.setPersistent(Boolean.valueOf(attrs.getValue("persistent")));
            // The inheritance modifier is stored as a byte code; toXml writes it back through
            // getParentClassInheritanceAsString, so both conversions must stay in step.
            bp.setParentClassInheritance(ModifierInformation
                .getModifierAsByte(attrs.getValue("parentclassinheritance")));
            bp.setOleExported(Boolean.valueOf(attrs.getValue("oleexported")));
            bp.setVersion(attrs.getValue("version"));
            bp.setDescription(attrs.getValue("description"));
            
            // published defaults to true when the attribute is absent
            String published = attrs.getValue("published");
            // Unlike the other flags, an absent published attribute means true; a present value
            // still goes through Boolean.valueOf, so "yes" reads as false.
            if(published == null)
                bp.setPublished(true);
            else    
                bp.setPublished(Boolean.valueOf(attrs.getValue("published")));
            
            bp.setAbstract(Boolean.valueOf(attrs.getValue("abstract")));
            bp.setMetaData(Boolean.valueOf(attrs.getValue("metadata")));
            bp.setPartitioned(Boolean.valueOf(attrs.getValue("partitioned")));
            // toXml writes the implements list back joined by commas, which this splits again.
            bp.setInterfacesImplements(attrs.getValue("implements"));
        } catch (ConfigurationException ce) {
            
            if (LOGGER.isEnabledFor(Level.ERROR) ) {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }
            
            throw ce;
        }
    }

    /**
     * This method is overridden because we must delegate this call to the
     * contained xml modifiers.
     * 
     * @param name
     *            the name of the tag.
     * @throws SAXException
     *             if a ConfigurationException occurs while ending the tag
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
                // With no child open, this end tag closes the boproperties element itself.
                endTag();
            }

            // Otherwise process the tag.
            else {
                // If end of current tag processed, end the current tag and add
                // it to
                // the BoProperties
                if (currentElement.getXmlTag().compareTo(name) == 0) {
                    currentElement.endTag();

                    // Only modifier children are kept; any other child type is closed and
                    // discarded.
                    if (currentElement instanceof XmlModifier) {
                        XmlModifier xmodifier = (XmlModifier) currentElement;
                        getBoProperties().addModifier(xmodifier.getModifier());

                    } 
                    
                    // Clearing the child lets the next start tag create a fresh one.
                    currentElement = null;
                   
                } else
                    currentElement.endElement(name);
            }
        }
        // Add information about the xmlBoProperties, so that we can trace the
        // exceptions.
        catch (ConfigurationException ce) {
            // Add message to throableException.
            String extraInfo = ce.getLocalizedMessage() 
                + ".  Extra info: Exception in endElement for tag = "
                + name
                + "and XmlBoProperties = " + this;

            if (LOGGER.isEnabledFor(Level.ERROR) ) {
                LOGGER.error(extraInfo, ce);
            }
            
            // The parser callback may only throw SAXException, so the configuration error is
            // wrapped; only the message text is carried, not the original exception as cause.
            throw new SAXException(extraInfo);
        }
    }

    /**
     * Delegate characters based on if the current tag is already set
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
                        + Arrays.toString(buf)
                        + ", int offset = " + offset
                        + ", int len = " + len
                        + ")");
        }

        // Text outside any child element is ignored.
        if (currentElement != null) {
            currentElement.characters(buf, offset, len);
        }
    }

    /**
     * Returns the XML tag for this XmlBoProperties.
     * 
     * @return the XML tag for this XmlBoProperties constant XMLTAG.
     */
    @Override
    public String getXmlTag() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getXmlTag(), return = " + XMLTAG);
        }

        return XMLTAG;
    }

    /**
     * Writes the XmlBoProperties object as xml into an OutputStreamWriter.
     * 
     * @param osw
     *            the OutputStreamWriter.
     * @param indent
     *            the level of indentation.
     * @throws ClassInformationException
     *             if class information exception is found
     * @throws ConfigurationException
     *             if configuration exception is found
     */
    @Override
    public void toXml(OutputStreamWriter osw, int indent)
            	 throws ClassInformationException, ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<toXml(OutputStreamWriter osw = " 
                            + osw + ", int indent = "
                            + indent + ")");
            }

            BoProperties bp = getBoProperties();
            String tabs = indent(indent + 1);
            // Attributes are written one per line, indented one level deeper than the tag. Only
            // the free-text fields go through replaceSpecialCharacters; uuid and factoryuuid are
            // written as they are. The tag is closed with ">" because modifier children follow.
            StringBuffer beginTag = new StringBuffer("<" + getXmlTag() + " "
                + nameToXml() + "\n" 
                + tabs + "parentclassid=\"" + bp.getParentClassIdAsString() + "\"" + "\n" 
                + tabs + "classid=\"" + bp.getClassIdAsString() + "\"" + "\n"
                + tabs + "uuid=\"" + bp.getUuid() + "\"" + "\n" 
                + tabs + "factoryuuid=\"" + bp.getFactoryUuid() + "\"" + "\n" 
                + tabs + "exported=\"" + bp.getExportedAsString() + "\"" + "\n"
                + tabs + "tablename=\"" 
                + replaceSpecialCharacters(bp.getTableName()) 
                + "\"" + "\n" 
                + tabs + "columnname=\""
                + replaceSpecialCharacters(bp.getColumnName())
                + "\"" + "\n" 
                + tabs + "packagename=\""
                + replaceSpecialCharacters(bp.getPackageName()) 
                + "\"" + "\n" 
                + tabs + "persistent=\"" + bp.getPersistentAsString() + "\"" + "\n"
                + tabs + "parentclassinheritance=\""
                + bp.getParentClassInheritanceAsString() + "\"" + "\n" 
                + tabs + "oleexported=\"" + bp.getOleExportedAsString() + "\"" + "\n"
                + tabs + "version=\""
                + replaceSpecialCharacters(bp.getVersion()) + "\"" + "\n" 
                + tabs + "description=\""
                + replaceSpecialCharacters(bp.getDescription()) + "\"" + "\n"
                + tabs + "published=\"" + bp.getPublishedAsString() + "\"" + "\n"
                + tabs + "abstract=\"" + bp.getAbstractAsString() + "\"" + "\n"
                + tabs + "metadata=\"" + bp.getMetaDataAsString() + "\"" + "\n"
                + tabs + "partitioned=\"" + bp.getPartitioned() + "\"" + "\n"
                + tabs + "implements=\""
                + String.join(",", bp.getInterfacesImplements()) + "\"" + ">" + "\n"
            );
            // Set up beginTag and write it to the stream.
            try {
                osw.write(indent(indent));
                osw.write(beginTag.toString());
            } catch (IOException e) {
                throw new ConfigurationException(e, new LocalizedMessage(
                    "CFG_XML_WRITE_ERROR", e.getMessage()));
            }

            // Output the modifiers.
            ArrayList modifiers = getBoProperties().getModifiers();

            // Each stored modifier is a String, re-wrapped in an XmlModifier so it is written as a
            // child element one level deeper.
            for (int i = 0; i < modifiers.size(); i++) {
                String modifier = (String) modifiers.get(i);
                XmlModifier xmodifier = new XmlModifier(modifier);
                xmodifier.toXml(osw, indent + 1);
            }

            // Create the endTag.
            StringBuffer endTag = new StringBuffer("</" + getXmlTag() + ">\n");

            // Write the endTag to the stream.
            try {
                // The end tag uses the same indent as the start tag so the child elements nest
                // visibly.
                osw.write(indent(indent));
                osw.write(endTag.toString());
            } catch (IOException e) {
                
                throw new ConfigurationException(e, new LocalizedMessage(
                    "CFG_XML_WRITE_ERROR", e.getMessage()));
            }
        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR) ) {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }
            
            throw ce;
        }
    }

    /**
     * Returns the BoProperties.
     * 
     * @return the BoProperties.
     */
    public BoProperties getBoProperties() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getBoProperties(), return = " 
                        + configElement);
        }

        // Both constructors store a BoProperties, so this cast holds unless configElement is
        // replaced elsewhere.
        return (BoProperties) configElement;
    }

    /**
     * Returns this XmlBoProperties stringified.
     * 
     * @return this XmlBoProperties stringified.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));

        return sb.toString();

    }
}
