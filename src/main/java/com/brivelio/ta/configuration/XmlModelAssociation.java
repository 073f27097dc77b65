package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Represents model association. Contains model links and
 * a persistence service.
 *
 */
class XmlModelAssociation extends XmlElement {

	private static final Logger logger = Logger.getLogger(LogUtils.loggerName(XmlModelAssociation.class.getName()));

	/**
	 * XML tag
	 */
	final static String XMLTAG = "partitionpersistence";
	
   /**
    * <p>Default constructor to use when creating an association where
    * when reading an instance of this from a saved XML</p>
    */
   public XmlModelAssociation() {
      // Starts with an empty ModelAssociation so element links and the persistence service read
      // from XML have somewhere to be added.
      this.configElement = new ModelAssociation();

      if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<XmlModelAssociation()" + ", returning  this = " + this);
		}
   }

   /**
    * <p>Constructor if you already have an association instance but need an 
    * XML version for serialization purposes</p>
    * @param modelAssociation Model Association instance
    */
   public XmlModelAssociation(ModelAssociation modelAssociation) {
      // Wraps the given association directly, so toXml writes its current models and persistence
      // service.
      this.configElement = modelAssociation;

      if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<XmlModelAssociation(ModelAssociation modelAssociation = " + modelAssociation + ")"
					+ ", returning  this = " + this);
		}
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
            // The base class handles the tag first; element link handling and delegation to the
            // child below run after it.
            super.startElement(name, attrs);
			IIdResolver resolver = getResolver();
			// An elementlink tag is recorded here and then still goes through the child creation
			// or delegation below.
			if(name.compareTo("elementlink") == 0) {
				String elementid = attrs.getValue("elementid");
				String neighbourhood = attrs.getValue("neighbourhood");
				// A missing or non-numeric elementid attribute makes parseInt throw
				// NumberFormatException, which is not a ConfigurationException and is not logged
				// by the catch.
				XmlElementLink link = new XmlElementLink(neighbourhood, Integer.parseInt(elementid));
				getModelAssociation().addElementLink(link);
			}
			// With no open child, this tag opens one; the resolver picks its class from the tag
			// name and its id from the attributes.
			if(this.currentElement == null){
				currentElement = resolver.createXmlElementWithId(resolver.getClass(name), resolver.getId(attrs), null);
				currentElement.startTag(attrs);
			}else{
				// Tags nested inside an open child are passed down to it, so only one child is
				// tracked at a time.
				currentElement.startElement( name, attrs );
			}
		} catch (ConfigurationException ce) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.info(ce.getLocalizedMessage(), ce);
			}
			throw ce;
		}
	}

	/**
	 * This method is called by the SAX parser when an end of a tag
	 * is encountered.
	 *
	 * See XmlElement
	 */
	public void endElement( String name ) throws SAXException {
		try {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<endElement(String name = " + name + ")");
			}
         super.endElement(name);
			// With no open child, this end tag closes the association itself.
			if(currentElement == null){
				endTag();
			}else{
				// Only the end tag matching the open child's own tag closes it; any other end tag
				// belongs deeper and is passed down.
				if(currentElement.getXmlTag().compareTo(name)==0){
					currentElement.endTag();
					// The persistence service is only known once its element has fully ended, so
					// it is copied into the association here.
					if(currentElement instanceof XmlPersistenceService) {
						XmlPersistenceService xps = (XmlPersistenceService)currentElement;
						getModelAssociation().setPersistenceService(xps.getPersistenceService());
					}
					// Clearing the child lets the next top level tag open a new one.
					currentElement = null;
				}else{
					currentElement.endElement( name );
				}
			}
		} catch (SAXException ce) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.info(ce.getLocalizedMessage(), ce);
			}
            throw ce;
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
	 * Add the characters encountered between the <bla></bla> tags
	 * to the current element.
	 *
	 * @param       buf   char[]
	 * @param       offset  int
	 * @param       len     int
	 *  Overridden
	 *              Implementation of method defined in XmlElement
	 */
	public void characters(char buf[], int offset, int len) {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<characters(char buf [] = " + Arrays.toString(buf) + ", int offset = " + offset + ", int len = " + len + ")");
		}
		// Text outside any child element is dropped.
		if (this.currentElement != null)
			this.currentElement.characters(buf, offset, len);
	}

   /**
	 * This method converts the element into xml, using the
	 * OutputStreamWriter passed in.
	 *
	 * Throws ConfigurationException
	 *
	 * Implementatio of method in base XmlElement
	 */
	public void toXml(OutputStreamWriter oput, int indent) throws ConfigurationException {
		try {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<toXml(OutputStreamWriter osw = " + oput + ", int indent = " + indent + ")");
			}
         // The start tag carries name and id, which the reader side gives to the resolver to
         // rebuild this element.
         StringBuffer beginTag = new StringBuffer("<" + getXmlTag() + " " + nameToXml() + " " + idToXml() + ">\n");
         try {
            oput.write(indent(indent));
            oput.write(beginTag.toString());

            // Carry out the serialization (modelsToXml and persistence service
            modelsToXml(oput, indent + 1);
            // A new wrapper is built around the association's persistence service so it is written
            // after the model links, inside the same tag.
            XmlPersistenceService xps = new XmlPersistenceService(getModelAssociation().getPersistenceService());
            xps.toXml(oput, indent + 1);

            // All the children have been serialized, write out end tag
				StringBuffer endTag = new StringBuffer("</" + getXmlTag() + ">\n");
            oput.write(indent(indent));
            oput.write(endTag.toString());
         } catch (IOException ioe) {
            throw new ConfigurationException(ioe, new LocalizedMessage("CFG_XML_WRITE_ERROR", ioe.getMessage()));
         }
		} catch (ConfigurationException ce) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.info(ce.getLocalizedMessage(), ce);
			}
			throw ce;
		}
	}

   /**
    * Writes each model as an element link of neighbourhood name and id, not the model itself,
    * matching the elementlink tags read in startElement.
    */
   private void modelsToXml(OutputStreamWriter oput, int ind) throws ConfigurationException {
      try {
         if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<modelsToXml(OutputStreamWriter osw = " + oput + ", int indent = " + ind + ")");
			}
         IIdResolver resolver = getResolver();
         List models = getModelAssociation().getModels();
         for (int pi = 0; pi < models.size(); pi++) {
            ConfigurationElement model = (ConfigurationElement)models.get(pi);
            XmlElement xmlElement = resolver.createXmlElementFromConfigurationElement(model);
            XmlElementLink xmlElementLink = new XmlElementLink(xmlElement.getNeighbourhoodName(), xmlElement.getId());
            // Links go one level deeper than the indent passed in, which is already one deeper
            // than the association tag.
            xmlElementLink.toXml(oput, ind + 1);
         }
      } catch (ConfigurationException ce) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.info(ce.getLocalizedMessage(), ce);
			}
			throw ce;
		}
   }

   public ModelAssociation getModelAssociation() {
      if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<getModelAssociation(), return = " + this.configElement);
		}
      // Throws ClassCastException if configElement was set to something other than a
      // ModelAssociation.
      return (ModelAssociation)this.configElement;
   }

	/**
	 * Convert he object to a textual representation.
	 *
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		String sep = System.getProperty("line.separator");
		sb.append("XmlModelAssociation: " + sep);
		sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));
		return sb.toString();
	}
}
