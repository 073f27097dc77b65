package com.brivelio.ta.configuration;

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
 * Allocates XML elements to Mapping objects.
 */
class XmlMapping extends XmlElement {

  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlMapping.class.getName()));

  /** The xml tag this object represents. */
  static final String XMLTAG = "mapping";


  /**
   * Constructor.
   */
  public XmlMapping() {
    this.configElement = new Mapping();
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<XmlMapping(), returning  this = " + this);}
  }

  /**
   * Constructor.
   *
   * @param mapping for this XmlElement.
   */
  public XmlMapping(Mapping mapping) {
    this.configElement = mapping;
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<XmlMapping(Mapping mapping = " + mapping + "), returning  this = " + this);}
  }

  /*
   *@see com.brivelio.ta.configuration.XmlElement#startElement(java.lang.String, org.xml.sax.Attributes)
   */
  public void startElement(String name, Attributes attrs) throws ConfigurationException {
    try {
      if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs + ")");}
      super.startElement(name, attrs); // Let the superclass do all the hard work.

      IIdResolver resolver = this.getResolver();
      // Only one child is built at a time; a tag seen while no child is open starts a new one, and
      // every deeper tag goes to that child.
      if (this.currentElement == null) {
        // No child element in progress: create one for this tag.
        this.currentElement = resolver.createXmlElementWithId(resolver.getClass(name), resolver.getId(attrs), null);
        this.currentElement.startTag(attrs);
      } else {
        // Pass nested elements on to the current child element.
        this.currentElement.startElement(name, attrs);
      }
    } catch (ConfigurationException ce) {
      // The error is logged here and then rethrown unchanged, so the caller still sees the same
      // ConfigurationException.
      if (LOGGER.isEnabledFor(Level.ERROR)) {LOGGER.error(ce.getLocalizedMessage(), ce);}
      throw ce;
    }
  }

  /**
   * The end tag for an element has been detected.
   *
   * @param name of the element which is being signalled as ended.
   * @throws SAXException in case of a configuration error.
   */
  public void endElement(String name) throws SAXException {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<endElement(String name = " + name + ")");}

    super.endElement(name); // Let the superclass do all the hard work.
    try {
      // With no child open, the end tag is this mapping's own closing tag.
      if (this.currentElement == null) {
        this.endTag();
      } else {
        // The child closes only when the end tag name matches its own tag; any other name is a
        // nested end tag and is passed down.
        if (this.currentElement.getXmlTag().compareTo(name) == 0) {
          this.currentElement.endTag();
          // Add the data type to the Mapping.
          if (this.currentElement instanceof XmlDataType) {
            XmlDataType xdataType = (XmlDataType)this.currentElement;
            // Data types are added to the Mapping only once their element has fully ended, so each
            // one is complete when added.
            this.getMapping().addDataType(xdataType.getDataType());
          }
          this.currentElement = null;
        } else {
          currentElement.endElement(name);
        }
      }

    } catch (ConfigurationException ce) {
      String info = ce.getLocalizedMessage() + ".  Exception in end element for tag " + name + " and XmlMapping " + this;
      if (LOGGER.isEnabledFor(Level.ERROR)) {LOGGER.error(info, ce);}
      // SAXException has no ConfigurationException cause attached here; only the message text goes
      // with it.
      throw new SAXException(info);
    }
  }

  /*
   *@see com.brivelio.ta.configuration.XmlElement#characters(char[], int, int)
   */
  public void characters(char[] buf, int offset, int len) {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<characters(char buf [] = " + Arrays.toString(buf) + ", int offset = " + offset + ", int len = " + len + ")");}

    if (this.currentElement != null) {
      this.currentElement.characters(buf, offset, len);
    }
  }

  /*
   *@see com.brivelio.ta.configuration.XmlElement#getXmlTag()
   */
  public String getXmlTag() {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<getXmlTag(), return = " + XMLTAG);}
    return(XMLTAG);
  }

  /**
   * Used to output this XmlMapping to file (xml).
   *
   * @param osw for the xml file.
   * @param indent level.
   * @throws ConfigurationException in case of write error.
   */
  public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException {
    try {

      if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent + ")");}
      // The result is not used; the call only logs the mapping.
      this.getMapping();

	    // Mappings write only a name attribute and no id, unlike groups and hosts.
	    StringBuffer beginTag = new StringBuffer("<" + this.getXmlTag() + " " + this.nameToXml() + ">" + "\n");
  	  try {
        osw.write(indent(indent));
        osw.write(beginTag.toString());
	    } catch (IOException e) {
        throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
  	  }

	    // Output data types...
      ArrayList dataTypes = this.getMapping().getDataTypes();
	    // Every entry in the data type list must be a DataType, or this cast throws
	    // ClassCastException.
	    for (int i = 0; i < dataTypes.size(); i++) {
		    DataType dataType = (DataType)dataTypes.get(i);
		    XmlDataType xdataType = new XmlDataType(dataType);
        xdataType.toXml(osw, indent + 1);
	    }

      StringBuffer endTag = new StringBuffer("</" + this.getXmlTag() + ">" + "\n");
      try {
        osw.write(indent(indent));
        osw.write(endTag.toString());
      } catch (IOException e) {
        throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
      }

    } catch (ConfigurationException ce) {
      // Write errors are logged once here before being rethrown.
      if (LOGGER.isEnabledFor(Level.ERROR)) {LOGGER.error(ce.getLocalizedMessage(), ce);}
      throw ce;
    }
  }

  /**
   * Returns the mapping of this XmlElement.
   *
   * @return Mapping as a Mapping object.
   */
  public Mapping getMapping() {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<getMapping(), return = " + this.configElement);}
    return((Mapping)this.configElement);
  }

  /*
   *@see java.lang.Object#toString()
   */
  public String toString() {
    return(super.toString());
  }
}
