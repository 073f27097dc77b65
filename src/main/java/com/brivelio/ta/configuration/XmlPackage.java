package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ExceptionElement;
import com.brivelio.ta.classinformation.PackageElement;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Provides a wrapper around a PackageElement, which
 * represents a package in the Java sense.
 *
 */
public class XmlPackage extends XmlElement {

	private static final Logger logger = Logger.getLogger(LogUtils.loggerName(XmlPackage.class.getName()));

	/**
	 * XML tag
	 */
	final static String XMLTAG = "package";
	/**
	 * Counts how deep nested package tags go below this package; 1 means the open child is a
	 * direct sub package.
	 */
	private int pkgLevel = 0;

   /**
    * <p>Default constructor, wraps a new empty PackageElement
    */
   public XmlPackage() {
      configElement = new PackageElement();
      if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<XmlPackage()" + ", returning  this = " + this);
		}
   }
	
   /**
    * <p>Takes an existing PackageElement, presumably from a serialized config
    * element, and creates a wrapper around it for serialization.
    * @param pe PackageElement instance
    */
   public XmlPackage(PackageElement pe) {
      configElement = pe;
      if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<XmlPackage(PackageElement pe = " + pe + ")" + ", returning  this = " + this);
		}
   }
   

   /**
    * <p>Gets the encapsulated config element and loads into the correct 
    * instance
    */
   public PackageElement getPackageElement() {
      if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<getPackageElement(), return = " + this.configElement);
		}
      return (PackageElement)configElement;
   }
	
   /**
	 * This method ia called by the SAX parser when an xml
	 * tag is encountered.
	 *
	 * See XmlElement
	 */
	public void startElement( String name, Attributes attrs ) throws ConfigurationException {
		try {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs + ")");
			}
            IIdResolver resolver = getResolver();
            // Every package start tag, including ones inside grandchildren, raises the depth
            // before it is handed on.
            if (name.equalsIgnoreCase("package")) {
            	pkgLevel++;
            }
            
			// With no open child, this tag opens one through the resolver; any deeper tag goes to
			// the open child.
			if(this.currentElement == null){
				currentElement = resolver.createXmlElementWithId(resolver.getClass(name), resolver.getId(attrs), null);
				currentElement.startTag(attrs);
			}else{
				currentElement.startElement( name, attrs );
			}
		} catch (ConfigurationException ce) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(ce.getLocalizedMessage(), ce);
			}
			throw ce;
		}
	}
   

   /**
	 * Tags the start of a package tag.
	 *
	 * See XmlElement
	 */
	public void startTag(Attributes attrs) throws ConfigurationException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<startTag(Attributes attrs = " + attrs + ")");
		}
		super.startTag(attrs);
		getPackageElement();
	}
   
	
	/**
	 * This method is called by the SAX parser when an end of a tag
	 * is encountered.
	 *
	 * See XmlElement
	 */
	public void endElement( String name ) throws SAXException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<endElement(String name = " + name + ")");
		}
      // Do what we normally do first
      super.endElement(name);
		try {
			
			if(currentElement == null){
				endTag();
			}else{
				// A name match may be a nested tag of the same kind, so pkgLevel decides below
				// whether the open child or a deeper one ends.
				if(currentElement.getXmlTag().equals(name)){
					// Run the element's end tag
					currentElement.endTag();
					if (currentElement instanceof XmlPackage) {
						// Only a direct sub package is added and cleared; a deeper one lowers the
						// depth and is passed down for its own parent to handle.
						if (this.pkgLevel <= 1) {
							XmlPackage xpg = (XmlPackage)currentElement;
							try {
								getPackageElement().addSubPackage(xpg.getPackageElement());
							} catch (ClassInformationException cie) {
								String extraInfo = cie.getLocalizedMessage() + ".  Exception in end element" + " for tag " + name + " on XmlPackage " + this;
								throw new SAXException(extraInfo);
							}
							pkgLevel--;
							currentElement = null;							
						}  else {
							pkgLevel--;
							currentElement.endElement(name);
						}
										
					}
					// Runs after the package branch; if that branch cleared currentElement,
					// instanceof is false and this is skipped.
					if (currentElement instanceof XmlException) {
						if (this.pkgLevel <= 1) {
							XmlException xex = (XmlException)currentElement;
							try {
								getPackageElement().addExToList(xex.getExceptionElement());
							} catch (ClassInformationException cie) {
								String extraInfo = cie.getLocalizedMessage() + ".  Exception in end element" + " for tag " + name + " on XmlPackage " + this;
								throw new SAXException(extraInfo);
							}
							currentElement = null;							
						}  else {
							currentElement.endElement(name);
						}								
					}					
				}else{
					currentElement.endElement( name );
				}
			}
		} catch (Exception e) {
			String extraInfo = e.getLocalizedMessage() + ".  Exception in end element" + " for tag " + name + " on XmlPackage " + this;
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(extraInfo, e);
			}			
			throw new SAXException(extraInfo, e);
		}
	}   
   
	/**
	 * Return the xml tag
	 *
	 * @return      String
	 *  Overridden
	 *              Implementation of method defined in XmlElement
	 */
	public String getXmlTag() {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<getXmlTag(), return = " + XMLTAG);
		}
		return XMLTAG;
	}

   /**
    * <p>Takes the configuration for the package and writes in the correct
    * xml tag. Needs to get all of the sub elements which are packages and 
    * exceptions.
    * @param oput OutputStreamWriter
    * @param indent int
    */
   public void toXml(OutputStreamWriter oput, int indent) throws ClassInformationException, ConfigurationException{
		try {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<toXml(OutputStreamWriter oput = " + oput + ", int indent = " + indent + ")");
			}
			getPackageElement();

			String tabs = this.indent(indent + 1);

			// The start tag is closed after the name so sub packages and exceptions follow as children.
			StringBuffer sb = new StringBuffer("<" + getXmlTag() + "\n" + tabs + nameToXml() + ">\n");
		  
			try{
				/* We want the line to be indented to the right depth
				Provided by parent*/
				oput.write(indent(indent));
				/* We then write the opening tag*/
				oput.write(sb.toString());
			}catch(IOException ioe){
				String extraInfo = ioe.getLocalizedMessage() + ".  Exception in toXml" + " on XmlPackage " + this;
				throw new ConfigurationException(ioe, new LocalizedMessage("CFG_XML_WRITE_ERROR", extraInfo));
			}

			// Pull out the sub packages and write themselves to the buffer
			java.util.List subPkgs = getPackageElement().getSubPackages();
			// Sub packages are written before exceptions, each one level deeper and recursing
			// through its own sub packages.
			for(int i=0; i< subPkgs.size(); i++){
				PackageElement subPE = (PackageElement)subPkgs.get(i);
				XmlPackage subXP = new XmlPackage(subPE);
				subXP.toXml(oput, indent + 1);
			}

			// Pull out the exceptions and write themselves to the buffer
			java.util.List exDefs = getPackageElement().getExList();
			for(int i=0; i<exDefs.size(); i++){
				ExceptionElement exE = (ExceptionElement)exDefs.get(i);
				XmlException xmlEx = new XmlException(exE);
				xmlEx.toXml(oput, indent + 1);
			}

			// All the writing is now done, write the closing tag
			try{
				/* We want the line to be indented to the right depth
				Provided by parent*/
				oput.write(indent(indent));
				/* We then write the closing tag*/
				oput.write("</" + getXmlTag() + ">\n");
			}catch(IOException ioe){
				String extraInfo = ioe.getLocalizedMessage() + ".  Exception in toXml" + " on XmlPackage " + this;
				throw new ConfigurationException(ioe, new LocalizedMessage("CFG_XML_WRITE_ERROR", extraInfo));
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
		// Shows pkgLevel so a failed end tag message reports how deep parsing was.
		StringBuffer sb = new StringBuffer(super.toString());
		String sep = System.getProperty("line.separator");
		sb.append("XmlPackage: " + sep);
		sb.append("XMLTAG = " + XMLTAG + sep);
		sb.append("pkgLevel = " + pkgLevel + sep);
		return sb.toString();
	}
}
