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
 * This class represents the xml primary tag direction. The class is responsible
 * for filling a configuration element Direction object with information based on the
 * attributes in the xml configuration file. There are three attributes 'in', 'inout' and
 * 'out'. Also during serialization this class is responsible for creating an xml
 * representation of the configuration element Direction.
 */
class XmlDirection extends XmlElement
{
    /** The logger. */
    private static final Logger LOGGER =
        Logger.getLogger(LogUtils.loggerName(XmlDirection.class.getName()));

    /** The xml tag. */
    static final String XMLTAG = "direction";

    /**
     * The default constructor. It will create a configuration element Direction
     * object.
     */
    public XmlDirection()
    {
        // The Direction created here is the object startTag fills and toXml reads back through
        // getDirection.
        this.configElement = new Direction();

        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<XmlDirection(), returning  this = " + this);
        }
    }

    /**
     * The constructor, it will set the configuration element to
     * a configuration element Direction passed as parameter.
     *
     * @param direction The configuration element direction to
     * set this class with.
     */
    public XmlDirection(Direction direction)
    {
        // getDirection casts this field to Direction, so the element passed in becomes the one
        // that startTag fills and toXml writes.
        this.configElement = direction;

        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<XmlDirection(Direction direction = " +
                    direction + "), returning  this = " + this);
        }
    }

    /**
     * The startElement is called when new elements are met
     * in a xml file. This element is called with parameters qualified
     * name and the attributes.
     * The method will create the Xml element with id and pass the
     * startTag method call to it, or pass the call on to the
     * current element if one exists.
     *
     * @param name The qualified name of the tag.
     * @param attrs The attributes that belongs to
     * the tag and its values.
     *
     * @throws ConfigurationException If the a configuration exception occurs
     */
    public void startElement(String name, Attributes attrs)
            throws ConfigurationException
    {
        try
        {
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<startElement(String name = " +
                        name + ", Attributes attrs = " + attrs + ")");
            }

            // The superclass call only logs; it is made first so that every start is logged before
            // delegation.
            super.startElement(name, attrs);

            IIdResolver resolver = getResolver();
            // The first nested tag creates the child element and starts it; later tags before the
            // matching endElement go to that child, so nesting depth is handled by delegation.
            if(currentElement == null)
            {
                // The resolver must be set before parsing starts; with no resolver this line
                // throws a NullPointerException rather than a ConfigurationException.
                currentElement =
                    resolver.createXmlElementWithId(resolver.getClass(name),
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
            // The exception is logged here and rethrown unchanged, so callers still see the
            // original ConfigurationException.
            throw ce;
        }
    }

    /**
     * This method will initialize the attributes in the configuration
     * element Direction. The attributes are 'in', 'out' and 'inout', which are
     * set with the appropriate method in the configuration element Direction.
     *
     * @param attrs The attributes and its values.
     *
     * @throws ConfigurationException If a configuration exception occurs.
     *
     */
    public void startTag(Attributes attrs) throws ConfigurationException
    {
        try
        {
            // The superclass sets name and shortname first; the direction attributes are read
            // afterwards and do not depend on them.
            super.startTag(attrs);

            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<startTag(Attributes attrs = " + attrs + ")");
            }

            Direction direction = getDirection();

            // Attributes.getValue returns null for a missing attribute, so an absent 'in', 'out'
            // or 'inout' reaches the setter as null.
            direction.setIn(attrs.getValue("in"));

            direction.setOut(attrs.getValue("out"));

            direction.setInOut(attrs.getValue("inout"));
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
            LOGGER.info("<<endElement(String name = " + name + ")");
        }

        super.endElement(name);

        // Clearing the child means the next startElement creates a new child instead of delegating
        // to the finished one.
        currentElement = null;
    }

    /**
     * The characters is called when characters
     * are met in a xml file belonging to this class. This character
     * data are then passed down to the current element.
     *
     * @param buf The buffer containing the character data.
     * @param offset The start position in the character buffer.
     * @param len The length of the character data.
     */
    public void characters(char[] buf, int offset, int len)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<characters(char buf [] = " + buf +
                    ", int offset = " + offset + ", int len = " + len + ")");
        }

        // Text that arrives before any child exists, or after endElement, is dropped.
        if (currentElement != null)
        {
            currentElement.characters(buf, offset, len);
        }
    }

    /**
     * This method will return the Xml tag corresponding to
     * this class, which in this case will always be 'direction'.
     *
     * @return The "direction" tag corresponding to this class.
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
     * The Method will write the directions "in", "out" and "inout" values
     * as an xml tag.
     *
     * @param osw The output stream to write to.
     * @param indent The count of indents for the output.
     *
     * @throws ConfigurationException If a configuration exception occurs.
     */
    public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException
    {
        try
        {
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent + ")");
            }

            Direction direction = getDirection();

            // Each value is escaped so that quotes or angle brackets cannot end the attribute
            // early; a null value stays null.
            String inType = replaceSpecialCharacters(direction.getIn());
            String outType = replaceSpecialCharacters(direction.getOut());
            String inoutType = replaceSpecialCharacters(direction.getInOut());

            StringBuffer xmlBuffer = new StringBuffer(indent(indent));

            xmlBuffer.append("<").append(getXmlTag());
            if (inType != null)
            {
                xmlBuffer.append(" in=\"").append(inType).append("\"");
            }
            if (outType != null)
            {
                xmlBuffer.append(" out=\"").append(outType).append("\"");
            }
            // An attribute whose value is null is left out, so it reads back as null.
            if (inoutType != null)
            {
                xmlBuffer.append(" inout=\"").append(inoutType).append("\"");
            }
            xmlBuffer.append("/>\n");
            try
            {
                osw.write(xmlBuffer.toString());
            }
            catch (IOException e)
            {
                // The IOException is wrapped so that callers only have to handle
                // ConfigurationException; the message key carries the I/O error text.
                throw new ConfigurationException(e,
                        new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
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
     * @return xml element directions.
     */
    public Direction getDirection()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getDirection(), return = " + this.configElement);
        }

        // This cast throws ClassCastException if setConfigurationElement has put anything other
        // than a Direction here.
        return (Direction) this.configElement;
    }

    /**
     * @return The representation of this class in string
     * format, useful for debugging.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(super.toString());
        String sep = System.getProperty("line.separator");
        sb.append("XMLTAG = " + XMLTAG + sep);

        return sb.toString();
    }

}
