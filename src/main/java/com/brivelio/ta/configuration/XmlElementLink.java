package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class implements the XmlLink, it has no special attributes
 * that needs to be set except for the attributes in the parent class.
 * The class will create a string representation for the xml element link
 * when the toXml method is called.
 *
 */
class XmlElementLink extends XmlLink
{
    /** The logger. */
    private static final Logger logger =
        Logger.getLogger(LogUtils.loggerName(XmlElementLink.class.getName()));

    /** The xml tag. */
    static final String XMLTAG = "elementlink";

    /**
     * The default constructor.
     */
    public XmlElementLink()
    {
        if (logger.isEnabledFor(Level.INFO))
        {
            logger.info("<<XmlElementLink(), returning  this = " + this);
        }
    }

    /**
     * The constructor, it will set the neighbourhood
     * name and id to the fields in the class.
     *
     * @param neighbourhood The neighbourhood to set.
     * @param id The id to set.
     */
    public XmlElementLink(String neighbourhood, int id)
    {
        // A link has no configuration element, so getId and getNeighbourhoodName fall back to
        // these local fields.
        this.neighbourhood = neighbourhood;
        this.id = id;

        if (logger.isEnabledFor(Level.INFO))
        {
            logger.info("<<XmlElementLink(String neighbourhood = " + neighbourhood +
                    ", int id = " + id + "), returning  this = " + this);
        }
    }

    /**
     * @return The xml tag "elementlink".
     */
    public String getXmlTag()
    {
        if (logger.isEnabledFor(Level.INFO))
        {
            logger.info("<<getXmlTag(), return = " + XMLTAG);
        }

        return XMLTAG;
    }

    /**
     * Creates the xml string representation for an xml element link.
     *
     * @param osw The stream to write to.
     * @param indent The number of indents to use for the tag.
     *
     * @throws ConfigurationException If an configuration exception occurs.
     */
    public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException
    {
        try
        {
            if (logger.isEnabledFor(Level.INFO))
            {
                logger.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent + ")");
            }

            // The neighbourhood name is written without escaping, unlike the values written by
            // XmlDirection, so it must not contain quotes or angle brackets. A null neighbourhood
            // is written as the text null.
            StringBuffer tag = new StringBuffer(
                    "<" + getXmlTag() + " elementid=\"" + getId() + "\"" +
                    " neighbourhood=\"" + getNeighbourhoodName() + "\">" +
                    "</" + getXmlTag() + ">\n");
            try
            {
                // The indent and the tag are written in two calls, so if the second write fails
                // the indent has already been written.
                osw.write(indent(indent));
                osw.write(tag.toString());
            }
            catch (IOException e)
            {
                throw new ConfigurationException(e,
                        new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
            }
        }
        catch (ConfigurationException ce)
        {
            if (logger.isEnabledFor(Level.ERROR))
            {
                logger.error(ce.getLocalizedMessage(), ce);
            }
            throw ce;
        }
    }

    /**
     * @return The xml element link in string format,
     * useful for debugging.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));

        return sb.toString();
    }

}
