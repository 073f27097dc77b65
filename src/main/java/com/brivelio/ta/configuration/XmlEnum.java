package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import edu.emory.mathcs.backport.java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class represents the xml primary
 * element enum. The class is responsible
 * for filling a configuration element EnumInformation
 * with information based on the
 * attributes in the xml configuration file.
 * There are three attributes 'value', 'scope'
 * and 'name'.
 */
class XmlEnum extends XmlElement
{
    /** The logger. */
    private static final Logger LOGGER =
        Logger.getLogger(LogUtils.loggerName(XmlEnum.class.getName()));

    /** The xml tag. */
    static final String XMLTAG = "enum";

    /**
     * The default constructor, it will create
     * the configuration element EnumInformation
     * and set it to the variable configElement.
     */
    public XmlEnum()
    {
        // The EnumInformation created here is the object that startTag fills through getEnum.
        configElement = new EnumInformation();
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<XmlEnum(), returning  this = " + this);
        }
    }

    /**
     * The constructor, it will set the configuration element
     * EnumInformation passed as parameter to configElement the field.
     *
     * @param taEnum The configuration element EnumInformation to set.
     */
    public XmlEnum(EnumInformation taEnum)
    {
        configElement = taEnum;
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<XmlEnum(EnumInformation enum = " + taEnum +
                    "), returning  this = " + this);
        }
    }

    /**
     * This is the start of an element tag. It creates the
     * object that is described in the tagname, or passes the
     * call on to the current element if one exists.
     *
     * @param name The tag name of the class to be created.
     * @param attrs The attributes that belongs to the element.
     *
     * @throws ConfigurationException If a configuration exception occurs.
     */
    public void startElement(String name, Attributes attrs)
            throws ConfigurationException
    {
        try
        {
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<startElement(String name = " + name +
                        ", Attributes attrs = " + attrs + ")");
            }

            super.startElement(name, attrs);

            IIdResolver resolver = getResolver();

            // The first nested tag creates and starts the child element; later tags are passed to
            // that child until endElement clears it.
            if(currentElement == null)
            {
                currentElement = resolver.createXmlElementWithId(
                                     resolver.getClass(name),
                                     resolver.getId(attrs), null);

                currentElement.startTag(attrs);
            }
            else
            {
                currentElement.startElement(name,attrs);
            }
        }
        catch (ConfigurationException ce)
        {
            if (LOGGER.isEnabledFor(Level.ERROR))
            {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }
            throw ce;
        }
    }

    /**
     * This method will initialize the attributes in the
     * configuration element EnumInformation. The attributes are 'value',
     * 'scope' and 'name'.
     *
     * @param attrs The attributes and its values.
     *
     * @throws ConfigurationException If a configuration exception occurs.
     */
    public void startTag(Attributes attrs) throws ConfigurationException
    {
        try
        {
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<startTag(Attributes attrs = " + attrs +
                        ")");
            }

            // The superclass must run first because it sets the name that is copied into the enum
            // domain name below.
            super.startTag(attrs);

            EnumInformation enumInfo = getEnum();

            // The 'value' attribute is required and must be a decimal integer. A missing value or
            // text such as "x" throws NumberFormatException, which is not caught as a
            // ConfigurationException.
            enumInfo.setEnumDomainId(new Integer(attrs.getValue("value")));

            enumInfo.setEnumScope(attrs.getValue("scope"));

            // This reads the name set by super.startTag, or the name already on the element if the
            // tag has no name attribute.
            enumInfo.setEnumDomainName(configElement.getName());
        }
        catch (ConfigurationException ce)
        {
            if (LOGGER.isEnabledFor(Level.ERROR))
            {
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }
            throw ce;
        }
    }

    /**
     * The endElement is called when the element end tag is met
     * in a xml file. It calls the superclass and clears the current element.
     *
     * @param name The qualified name of the tag.
     *
     * @throws SAXException If a SAX exception occurs.
     */
    public void endElement(String name) throws SAXException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<endElement(String name = " + name +")");
        }

        super.endElement(name);

        // Clearing the child lets the next nested tag create a new element instead of delegating
        // to the finished one.
        currentElement = null;
    }

    /**
     * The characters is called when characters
     * are met in a xml file.
     *
     * @param buf The buffer containing the character data.
     * @param offset The start position in the character buffer.
     * @param len The length of the character data.
     */
    public void characters(char[] buf, int offset,int len)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<characters(char buf [] = " + Arrays.toString(buf) +
                    ", int offset = " + offset + ", int len = " + len + ")");
        }

        if(currentElement != null)
        {
            currentElement.characters(buf, offset, len);
        }
    }

    /**
     * This method will return the Xml tag corresponding to
     * this class, which in this case will always be 'enum'.
     *
     * @return The "enum" tag corresponding to this class.
     */
    public String getXmlTag()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getXmlTag(), return = " + XMLTAG);
        }

        return XMLTAG;
    }

    /**
     * @return xml element Enum.
     */
    public EnumInformation getEnum()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getEnum(), return = " + configElement);
        }

        // This cast throws ClassCastException if the configuration element has been replaced with
        // something other than EnumInformation.
        return (EnumInformation) configElement;
    }

    /**
     * @return The representation of this class in string
     * format, useful for debugging.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(super.toString());
        String sep = System.getProperty("line.separator");
        sb.append("XmlEnum: " + sep);
        sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));

        return sb.toString();
    }

}
