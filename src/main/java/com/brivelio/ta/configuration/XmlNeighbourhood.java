package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

/**
 * Represents a neighbourhood.
 *
 */
class XmlNeighbourhood extends XmlElement {

	private static final Logger logger = Logger.getLogger(LogUtils.loggerName(XmlNeighbourhood.class.getName()));

	/**
	 * XmlTag
	 */
	final static String XMLTAG = "neighbourhood";

	/**
	 * Default constructor
	 */
	public XmlNeighbourhood() {
		// Starts with an empty Neighbourhood so startTag has an object to set the location on.
		this.configElement = new Neighbourhood();
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<XmlNeighbourhood()" + ", returning  this = " + this);
		}
	}

	/**
	 * Constructor if we are given a neighbourhood directly, creates the XmlNeighbourhood wrapping thr neighbourhood 
	 *
	 * @param 			neighbourhood Neighbourhood
	 */
	public XmlNeighbourhood(Neighbourhood neighbourhood){
		configElement = neighbourhood;
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<XmlNeighbourhood(Neighbourhood neighbourhood = " + neighbourhood + "), returning  this = " + this);
		}
	}

	/**
	 * Return the XML tag
	 *
	 * @return 			String
	 */
	public String getXmlTag() {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<getXmlTag(), return = " + XMLTAG);
		}
		return XMLTAG;
	}

	/**
	 * Override parent to add location to our implementation
	 *
	 * @param 			attrs	Attributes
    *
	 */
	public void startTag(Attributes attrs) throws ConfigurationException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<startTag(Attributes attrs = " + attrs + ")");
		}		
		// Base attributes are read first; location is then taken from the same tag.
		super.startTag(attrs);
        // A tag without a location attribute sets the location to whatever getValue returns for a
        // missing attribute.
        getNeighbourhood().setLocation(attrs.getValue("location"));
	}

	/**
	 * Write this object into xml
	 *
	 * @param 			oput		OutputStreamWriter
	 * @param 			indent		int
	 *
	 * Overridden
	 *              Implementation of method defined in XmlElement
	 */
	public void toXml(OutputStreamWriter oput, int indent) throws ConfigurationException {
		try {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<toXml(OutputStreamWriter osw = " + oput + ", int indent = " + indent + ")");
			}		
			// Name and location are written as attributes of the start tag, the same two values
			// startTag reads back.
			StringBuffer sb = new StringBuffer("<" + getXmlTag() + " " + nameToXml() + " " + locationToXml() +  ">\n");

			// The end tag follows at once, so a neighbourhood is written with no child elements.
			sb.append("</" + getXmlTag() + ">\n");

			try{
				/* We want the line to be indented to the right depth
				Provided by parent*/
				oput.write(indent(indent));
				/* We then write the element itself*/
				oput.write(sb.toString());
			}catch(IOException e){
				throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
			}
		} catch (ConfigurationException ce) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.info(ce.getLocalizedMessage(), ce);
			}
			throw ce;
		}
	}

	/**
	 * Pass the characters on to the current element, if any
	 *
	 * @param 			buf		char[]
	 * @param 			offset	int
	 * @param 			len		int
	 *
	 * Overridden
	 *              Implementation of method defined in XmlElement
	 */
	public void characters(char buf[], int offset, int len) {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<characters(char buf [] = " + Arrays.toString(buf) + ", int offset = " + offset + ", int len = " + len + ")");
		}		
		// Text outside a child element is dropped.
		if(this.currentElement != null)
			this.currentElement.characters(buf, offset, len);
	}
	
	
	/**
	 * Set a new neighbourhood into the wrapper element
	 *
	 * @param       neighbourhood Neighbourhood
    *
	 */
	public void setNeighbourhood(Neighbourhood neighbourhood){
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<setNeighbourhood(Neighbourhood neighbourhood = " + neighbourhood + ")");
		}
		configElement = neighbourhood;
	}

	/**
	 * Get the neighbourhood out
	 *
	 * @return		Neighbourhood
	 */
	public Neighbourhood getNeighbourhood(){
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<getNeighbourhood(), return = " + this.configElement);
		}
		// Throws ClassCastException if configElement does not hold a Neighbourhood.
		return (Neighbourhood)configElement;
	}

	/**
	 * Convert he object to a textual representation.
	 *
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		String sep = System.getProperty("line.separator");
		sb.append("XmlNeighbourhood: " + sep);
		sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));
		return sb.toString();
	}
}
