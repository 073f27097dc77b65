package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Link to a neighbourhood
 *
 */
class XmlNeighbourhoodLink extends XmlLink {

	private static final Logger logger = Logger.getLogger(LogUtils.loggerName(XmlNeighbourhoodLink.class.getName()));

	/**
	* XML tag
	*/
	final static String XMLTAG = "neighbourhoodlink";

	/**
	* Default constructor
	*/
	public XmlNeighbourhoodLink() {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<XmlNeighbourhoodLink()" + ", returning  this = " + this);
		}
	}

	/**
	 * Constructor
	 */
	public XmlNeighbourhoodLink(String name) {
		// Only the link name is stored; toXml writes nothing else.
		super.name = name;
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<XmlNeighbourhoodLink(String name = " + name + ")" + ", returning  this = " + this);
		}
	}
	
	/**
	 * Return the xml tag
	 *
	 * @return      String
	 */
	public String getXmlTag() {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<getXmlTag(), return = " + XMLTAG);
		}
		return(XMLTAG);
	}

   /**
    * <p>Takes the information of this instance and writes the xml 
    * tags required</p>
    * @param osw OutputStreamWriter output stream to write the xml to
    * @param ind int indent position
    * @exception ConfigurationException on error
    */
   public void toXml(OutputStreamWriter osw, int ind) throws ConfigurationException {
		try {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + ind + ")");
			}		
			// Written as one line with an empty body, the name being the only attribute.
			StringBuffer sb = new StringBuffer("<" + getXmlTag() + " " + "name=\"" + getName() + "\"></" + getXmlTag() + ">\n");
			try{
				/* We want the line to be indented to the right depth
				Provided by parent*/
				osw.write(indent(ind));
				/* We then write the link element*/
				osw.write(sb.toString());
			}catch(IOException e){
				throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
			}
		} catch (ConfigurationException ce) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(ce.getLocalizedMessage(), ce);
			}
			throw ce;
		}
   }

   /**
	 * Convert he object to a textual representation.
	 *
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		String sep = System.getProperty("line.separator");
		sb.append("XmlNeighbourhoodLink: " + sep);
		sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));
		return sb.toString();
	}
   
}
