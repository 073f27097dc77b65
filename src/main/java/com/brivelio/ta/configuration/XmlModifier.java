package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Modifier to go after a parameter type.
 *
 */
class XmlModifier extends XmlElement {

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlModifier.class.getName()));

	/**
	 * XML tag
	 */
	final static String	XMLTAG = "modifier";
	
	/**
	 * Text written between the modifier tags; set through the constructor or setModifier.
	 */
	private String			modifier;

	/**
	 * Default constructor
	 */
	public XmlModifier() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<XmlModifier()" + ", returning  this = " + this);
		}
	}

	/**
	 * Constructor
	 */
	public XmlModifier(String modifier) {
		this.modifier = modifier;
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<XmlModifier(String modifier = " + modifier + ")" + ", returning  this = " + this);
		}
	}

	/**
	 * Return the XML tag
	 *
	 * @return 			String
	 */
	public String getXmlTag() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getXmlTag(), return = " + XMLTAG);
		}		
		return(XMLTAG);
	}

	/**
	 * Append the tag contents
	 *
	 * @param 			buf 	char[]
	 * @param 			offset	int
	 * @param 			len		int
	 *  Overridden
	 *              Implementation of method defined in XmlElement
	 */
	public void characters(char buf[], int offset, int len) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<characters(char buf [] = " + Arrays.toString(buf) + ", int offset = " + offset + ", int len = " + len + ")");
		}
		// Text is forwarded to an open child; otherwise it is appended to the modifier field.
		if(currentElement != null)
			currentElement.characters(buf, offset, len);
		else
			modifier = (modifier == null ? "" : modifier) + new String(buf, offset, len);
	}

	/**
	 * Write this element to xml
	 *
	 * @param 			oput	OutputStreamWriter
	 * @param 			indent	int
	 *
	 */
	public void toXml(OutputStreamWriter oput, int indent) throws ConfigurationException {
		try {
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("<<toXml(OutputStreamWriter osw = " + oput + ", int indent = " + indent + ")");
			}		
			StringBuffer sb = new StringBuffer();
	
			sb.append("<" + XMLTAG + ">");
			// The body written between the tags is the modifier field.
			sb.append(modifier);
			// Each modifier is written on a single line followed by a newline.
			sb.append("</" + XMLTAG + ">\n");
	
			try{
				/* We want the line to be indented to the right depth
				Provided by parent*/
				oput.write(indent(indent));
				/* We then write the element itself*/
				oput.write(sb.toString());
			}catch(IOException e){
				String extraInfo = e.getMessage();
				throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", extraInfo));
			}
		} catch (ConfigurationException ce) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.info(ce.getLocalizedMessage(), ce);
			}
			throw ce;
		}
	}

	/**
	 * Set the modifier string
	 *
	 * @param 			modifier	String
	 */
	public void setModifier(String modifier){
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setModifier(String modifier = " + modifier + ")");
		}		
		this.modifier = modifier;
   }

	/**
	 * Get the modifier
	 *
	 * @return 			String
	 */
	public String getModifier(){
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getModifier(), return = " + this.modifier);
		}		
	    return modifier;
	}

	/**
	 * Convert he object to a textual representation.
	 *
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		String sep = System.getProperty("line.separator");
		sb.append("XmlModifier: " + sep);
		sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));
		return sb.toString();
	}
}
