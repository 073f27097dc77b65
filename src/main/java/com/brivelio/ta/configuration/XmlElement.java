package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.OutputStreamWriter;
import java.io.Serializable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This is the base class for all xml classes.
 * It implements Serializable and IXmlFormat.
 * It consist of several fields all of which mostly exist to support
 * the ConfigurationElement object.
 *
 * Methods declared in this class are there to set/get fields, start of tag, end of tag,
 * character data etc.
 */
abstract class XmlElement implements IXmlFormat, Serializable
{
    /** The logger. */
    private static final Logger LOGGER =
        Logger.getLogger(LogUtils.loggerName(XmlElement.class.getName()));

    /** The id field. */
    protected int id = -1;

    /** The neighbourhood field. */
    protected String neighbourhood;

    /** The name field. */
    protected String name;

    /** The corresponding configuration element. */
    protected ConfigurationElement configElement;

    /** The elements that can exist in any class that inherits XmlElement. */
    protected XmlElement currentElement;

    /** The resolver to create elements, find them etc. */
    protected IIdResolver resolver;

    /**
     * The default constructor.
     */
    public XmlElement()
    {
        if (LOGGER.isEnabledFor(Level.DEBUG))
        {
            LOGGER.debug("<<XmlElement(), returning  this = " + this);
        }
    }

    /**
     * The startTag method is called when a new xml tag is found
     * in a xml file. It sets the name and short name of the configuration
     * element from the tag's attributes.
     *
     * @param attrs The attributes belonging to the tag.
     *
     * @throws ConfigurationException If a configuration exception occurs.
     */
    public void startTag(Attributes attrs) throws ConfigurationException
    {
        try
        {
            if (LOGGER.isEnabledFor(Level.DEBUG))
            {
                LOGGER.debug("<<startTag(Attributes attrs = " + toString(attrs) + ")");
            }

            // A missing name or shortname attribute leaves the existing value unchanged instead of
            // setting it to null.
            String elementName = attrs.getValue("name");

            if(elementName != null)
            {
                ConfigurationElement ce = getConfigurationElement();

                // Without a configuration element the name from the tag is not stored anywhere,
                // not even in the local name field.
                if(ce != null)
                {
                    ce.setName(elementName);
                }
             }

            String elementShortName = attrs.getValue("shortname");

            if(elementShortName != null)
            {
                ConfigurationElement ces = getConfigurationElement();

                if(ces != null)
                {
                    ces.setShortName(elementShortName);
                }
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
    * The method is called when the ending of the
    * xml tag is met in a class.
    *
    * @throws SAXException If a SAX Exception occurs.
    */
    public void endTag() throws SAXException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
           LOGGER.info("<<endTag()");
        }

    }

    /**
     * The startElement is called when new elements are met
     * in a xml file. Subclasses override it.
     *
     * @param name The qualified name of the tag.
     * @param attrs The attributes that belongs to
     * the tag and its values.
     *
     * @throws ConfigurationException If the a configuration exception occurs.
     */
    public void startElement(String name, Attributes attrs) throws ConfigurationException
    {
         if (LOGGER.isEnabledFor(Level.INFO))
         {
            LOGGER.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs + ")");
         }
    }

    /**
     * The endElement is called when the element end tag is met
     * in a xml file. Subclasses override it.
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
    }

    /**
     * Creates an xml format of the information stored in configuration objects,
     * using no indent.
     *
     * @param osw The outputstream to write the xml representation to.
     *
     * @throws ConfigurationException If a configuration exception occurs.
     */
    public void toXml(OutputStreamWriter osw) throws ConfigurationException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw + ")");
        }

        toXml(osw, 0);
    }

    /**
     * Creates an xml format of the information stored in configuration objects.
     *
     * @param osw The outputstream to write the xml representation to.
     * @param indent The count of indents for the output.
     *
     * @throws ConfigurationException If a configuration exception occurs.
     */
    public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
           LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent + ")");
        }
    }

    /**
     * Does nothing but log in this class.
     *
     * @param indent The count of indents for the output.
     *
     * @throws ConfigurationException If a configuration exception occurs.
     */
    public void toXml(int indent) throws ConfigurationException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<toXml(int indent = " + indent + ")");
        }
    }

    /**
     * This method will replace all occurrences in a string that will later
     * be represented as xml string that matches special xml characters within a string.
     *
     * @param text The string to replace special characters in.
     *
     * @return The string without any special characters, or null if text is null.
     *
     */
    public String replaceSpecialCharacters(String text)
    {
        // Check for null string
        if (text != null)
        {
            StringBuffer sb = new StringBuffer(text);

            int i = 0;
            while (i < sb.length())
            {
                char c = sb.charAt(i);
                switch (c)
                {
                    case '<' :
                    case '>' :
                    case '&' :
                    case '"' :
                    case '\'' :
                        // The character is deleted first so that the entity can be inserted at the
                        // same index.
                        sb.deleteCharAt(i);
                        break;
                    default :
                        i++;
                        // Only ordinary characters advance the index here; escaped characters
                        // advance below by the length of their entity.
                        continue;
                }

                // Insert the entity and step past it
                switch (c)
                {
                    case '<' :
                        sb.insert(i, "&lt;");
                        // Skipping the whole inserted entity is required, otherwise the & inside
                        // it would be found on the next pass and escaped again, without end.
                        i += 4;
                        break;
                    case '>' :
                        sb.insert(i, "&gt;");
                        i += 4;
                        break;
                    case '&' :
                        sb.insert(i, "&amp;");
                        i += 5;
                        break;
                    case '"' :
                        sb.insert(i, "&quot;");
                        i += 6;
                        break;
                    case '\'' :
                        sb.insert(i, "&apos;");
                        i += 6;
                        break;
                }
            }

            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<replaceSpecialCharacters(String text = " + text +
                        "), return = " + sb.toString());
            }

            return sb.toString();
        }
        else
        {
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<replaceSpecialCharacters(String text = " + text +
                        "), return = null");
            }

            // A null input is returned as null, not as an empty string, so callers must test for
            // null.
            return text;
        }
    }

    /**
     * The characters is called when characters
     * are met in a xml file.
     *
     * @param buf The buffer containing the character data.
     * @param offset The start position in the character buffer.
     * @param len The length of the character data.
     */
    public void characters(char[] buf, int offset, int len)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<characters(char buf [] = " + Arrays.toString(buf) +
                    ", int offset = " + offset + ", int len = " + len + ")");
        }

        // Character data is forwarded only while a child element is open.
        if (currentElement != null)
        {
            currentElement.characters(buf, offset, len);
        }
    }

    /**
     * @param ri The IIdResolver to set to this class.
     */
    public void setResolver(IIdResolver ri)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<setResolver(IIdResolver ri = " + ri + ")");
        }

        this.resolver = ri;
    }

    /**
     * @return The resolver currently set to this class.
     */
    public IIdResolver getResolver()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getResolver(), return = " + this.resolver);
        }

        return this.resolver;
    }

    /**
     * @return The name of the configuration element.
     */
    public String getName()
    {
        // When a configuration element exists it is the source of truth; the local name field is
        // used only when there is none.
        ConfigurationElement ce = getConfigurationElement();

        if(ce != null)
        {
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<getName(), return = " + ce.getName());
            }

            return ce.getName();
        }

        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getName(), return = " + this.name);
        }

        return this.name;
    }

    /**
     * @return The location of the configuration element.
     */
    public String getLocation()
    {
        ConfigurationElement ce = getConfigurationElement();

        if(ce != null)
        {
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<getLocation(), return = " + ce.getLocation());
            }

            return ce.getLocation();
        }

        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getLocation(), return = null");
        }

        return null;
    }

    /**
     * @param name The name to set for the configuration element.
     */
    public void setName(String name)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<setName(String name = " + name + ")");
        }

        ConfigurationElement ce = getConfigurationElement();

        if(ce != null)
        {
            ce.setName(name);
        }
        else
        {
            this.name = name;
        }
    }

    /**
     * @param n Number of indents to use.
     *
     * @return The number of indents n where a indent is represented
     * as a tab character
     */
    protected String indent(int n)
    {
        StringBuffer sb = new StringBuffer();

        // The loop counts n down, so the value of n logged after it is always the lower of 0 and
        // the original n minus one, not the requested count. A negative n gives no indent.
        while (n-- > 0)
        {
            sb.append("\t");
        }

        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<indent(int n = " + n + "), return = " + sb.toString());
        }

        return sb.toString();
    }

    /**
     * This method will list all the categories
     * and write them as xml information.
     *
     * @param osw The outputstream to write to, which represent the xml string.
     * @param cc The container with set of categories.
     * @param indent The count of indents for the output.
     *
     * @throws ConfigurationException If a configuration exception occurs.
     */
    protected void categoriesToXml(OutputStreamWriter osw, ICategoryContainer cc, int indent)
        throws ConfigurationException
    {
        try
        {
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<categoriesToXml(OutputStreamWriter osw = " + osw +
                        ", ICategoryContainer cc = " + cc + ", int indent = " + indent + ")");
            }

            // Iterate over all categories
            IIdResolver resolver = getResolver();
            // Each category is written as an elementlink that refers to it by neighbourhood and
            // id, one indent deeper than the container, rather than as a full element.
            for (int c = 0; c < cc.numberOfCategories(); c++)
            {
                Category cat = cc.getCategory(c);
                XmlElement xmlCat = resolver.createXmlElementFromConfigurationElement(cat);

                XmlElementLink xmlElementLink = new XmlElementLink(
                        xmlCat.getNeighbourhoodName(), xmlCat.getId());
                xmlElementLink.toXml(osw, indent + 1);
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
     * Returns name="..." with the name escaped, or an empty string when there is no name, so the
     * result can be concatenated directly into a tag.
     */
    protected String nameToXml()
    {
        String ceName = replaceSpecialCharacters(getName());

        String name = null;

        if (ceName != null)
        {
            name = new String("name=\"" + ceName + "\"");
        }
        else
        {
            name = new String();
        }

        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<nameToXml(), return = " + name);
        }

        return name;
    }

    /**
     * Returns location="..." with the location escaped, or an empty string when getLocation gives
     * null.
     */
    protected String locationToXml()
    {
        String ceLocation = replaceSpecialCharacters(getLocation());

        String location = null;

        if (ceLocation != null)
        {
            location = new String("location=\"" + ceLocation + "\"");
        }
        else
        {
            location = new String();
        }

        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<locationToXml(), return = " + location);
        }

        return location;
    }

    /**
     * @return The configuration element.
     */
    public ConfigurationElement getConfigurationElement()
    {
        if (LOGGER.isEnabledFor(Level.DEBUG))
        {
            LOGGER.debug("<<getConfigurationElement(), return = " + configElement);
        }

        return configElement;
    }

    /**
     * @param ce The configuration element to be set.
     */
    public void setConfigurationElement(ConfigurationElement ce)
    {
        if (LOGGER.isEnabledFor(Level.DEBUG))
        {
            LOGGER.debug("<<setConfigurationElement(ConfigurationElement ce = " + ce + ")");
        }

        this.configElement = ce;
    }

    /**
     * @return The id of the configuration element.
     */
    public int getId()
    {
        ConfigurationElement ce = getConfigurationElement();

        if(ce != null)
        {
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<getId(), return = " + ce.getId().intValue());
            }

            // This assumes the configuration element's id is never null; a null id throws a
            // NullPointerException here.
            return ce.getId().intValue();
        }

        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getId(), return = " + this.id);
        }

        return this.id;
    }

    /**
     * @param id The id of the configuration element to be set.
     */
    public void setId(int id)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<setId(String id = " + id + ")");
        }

        ConfigurationElement ce = getConfigurationElement();

        if(ce != null)
        {
            // With a configuration element present, the id is stored only there and the local id
            // field stays -1.
            ce.setId(id);
        }
        else
        {
            this.id = id;
        }
    }

    /**
     * @return The neighbourhood of the configuration element.
     */
    public String getNeighbourhoodName()
    {
        ConfigurationElement ce = getConfigurationElement();

        if(ce != null)
        {
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<getNeighbourhoodName(), return = " +
                        ce.getNeighbourhood().getName());
            }

            // This assumes a configuration element always has a neighbourhood; a null
            // neighbourhood throws a NullPointerException.
            return ce.getNeighbourhood().getName();
        }

        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getNeighbourhoodName(), return = " + this.neighbourhood);
        }

        return this.neighbourhood;
    }

    /**
     * @param neighbourhood The neighbourhood of the configuration element to be set.
     */
    public void setNeighbourhoodName(String neighbourhood)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<setNeighbourhoodName(String neighbourhood = " + neighbourhood + ")");
        }

        ConfigurationElement ce = getConfigurationElement();

        if(ce != null)
        {
            ce.getNeighbourhood().setName(neighbourhood);
        }
        else
        {
            this.neighbourhood = neighbourhood;
        }
    }

    /**
     * Makes a XML character data section wellformed.
     *
     * 1.  Every character '<' is replaced with the String "&lt;".
     * 2.  Every character '>' is replaced with the String "&gt;".
     *
     * @param cdata The string to make wellformed.
     * @return The wellformed string.
     */
    public String wellForm(String cdata)
    {
        // "<" -> "&lt;"
        while (cdata.indexOf("<") != -1)
        {
            String head = cdata.substring(0, cdata.indexOf("<"));
            String tail = cdata.substring(cdata.indexOf("<") + 1);

            cdata = head.concat("&lt;").concat(tail);
        }

        // ">" -> "&gt;"
        while (cdata.indexOf(">") != -1)
        {
            String head = cdata.substring(0, cdata.indexOf(">"));
            String tail = cdata.substring(cdata.indexOf(">") + 1);

            cdata = head.concat("&gt;").concat(tail);
        }

        // cdata has already been overwritten at this point, so both values in the log show the
        // escaped text.
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<wellForm(String cdata = " + cdata +
                    "), return = " + cdata);
        }

        return cdata;
    }

    /**
     * Returns id="n", using the configuration element's id when there is one and otherwise the
     * local id, which defaults to -1.
     */
    protected String idToXml()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<idToXml(), return = " +
                    new String("id=\"" + getId() + "\""));
        }

        return new String("id=\"" + getId() + "\"");

    }

    /**
     * @return The xml tag that correspond to and represents this class xml tag.
     */
    public abstract String getXmlTag();

    /**
     * @return The representation of this class in string
     * format, useful for debugging.
     */
    public String toString()
    {
        String sep = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer("super: " + super.toString());
        sb.append("XmlElement: " + sep);
        sb.append("configElement: " + this.configElement + sep);
        sb.append("currenElement: " + this.currentElement + sep);
        sb.append("resolver: " + this.resolver + sep);
        sb.append("id: " + this.id + sep);
        sb.append("neighbourhood: " + this.neighbourhood + sep);
        sb.append("name: " + this.name + sep);

        return sb.toString();
    }

    /**
     *
     * @param attrs The attributes to construct the string from.
     * @return The attributes with its values as a string.
     */
     protected static String toString(Attributes attrs)
     {
        // Each attribute writes its own "Attributes:" header line; an empty attribute list gives
        // an empty string.
        StringBuffer sb = new StringBuffer("");
        String sep = System.getProperty("line.separator");
        int attrsSize = attrs.getLength();

        for(int i = 0; i < attrsSize; i++)
        {
            sb.append("Attributes: " + sep);
            sb.append("name = " + attrs.getQName(i) + sep);
            sb.append("type = " + attrs.getType(i) + sep);
            sb.append("value = " + attrs.getValue(i) + sep);
        }

        return sb.toString();
     }
}
