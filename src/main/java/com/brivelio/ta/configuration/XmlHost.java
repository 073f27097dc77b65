package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Allocates XML elements to Host objects.
 */
class XmlHost extends XmlElement {

  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlHost.class.getName()));

  /** The xml tag this object represents. */
  static final String XMLTAG = "host";

  /**
   * Constructor.
   */
  public XmlHost() {
    // A host read from XML starts as an empty Host that startElement fills in.
    this.configElement = new Host();
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<XmlHost(), returning  this = " + this);}
  }

  /**
   * Constructor.
   *
   * @param host the Host associated with this XmlHost.
   */
  public XmlHost(Host host) {
    this.configElement = host;
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<XmlHost(Host host = " + host + "), returning  this = " + this);}
  }

  /*
   *@see com.brivelio.ta.configuration.XmlElement#startElement(java.lang.String, org.xml.sax.Attributes)
   */
  public void startElement(String name, Attributes attrs) throws ConfigurationException {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs + ")");}

    // The superclass handles every tag first; this class only adds elementlink entries.
    super.startElement(name, attrs); // Let the superclass do all the hard work.
    if (name.compareTo("elementlink") == 0) {
      String elementId = attrs.getValue("elementid");
      String neighbourhood = attrs.getValue("neighbourhood");

      // A missing or non-numeric elementid throws NumberFormatException, an unchecked exception,
      // not ConfigurationException.
      Integer eid = Integer.valueOf(elementId);
      XmlElementLink link = new XmlElementLink(neighbourhood, eid);
      // Links are stored unresolved, with neighbourhood and numeric id only.
      this.getHost().elementList.add(link);
    }
  }

  /*
   *@see com.brivelio.ta.configuration.XmlElement#endElement(java.lang.String)
   */
  public void endElement(String name) throws SAXException {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<endElement(String name = " + name + ")");}

    super.endElement(name); // Let the superclass do all the hard work.
    // The child is cleared after each end tag, so later character data is not sent to it.
    this.currentElement = null;
  }


  /*
   *@see com.brivelio.ta.configuration.XmlElement#characters(char[], int, int)
   */
  public void characters(char[] buf, int offset, int len) {
    // Arrays.toString prints the whole buffer, not just the offset and len slice, so this log line
    // can grow large.
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<characters(char buf [] = " + Arrays.toString(buf) + ", int offset = " + offset + ", int len = " + len + ")");}

    // Text with no child element in progress is dropped.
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
   * Output this Host object to a file (xml).
   *
   * @param osw for the xml file.
   * @param indent level.
   * @throws ConfigurationException in case of error.
   */
  public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent + ")");}

    // The start tag carries both name and id so references to this host can be resolved when read
    // back.
    StringBuffer beginTag = new StringBuffer("<" + this.getXmlTag() + " " + this.nameToXml() + " " + this.idToXml() + ">" + "\n");
    try {
      osw.write(indent(indent));
      osw.write(beginTag.toString());
    } catch (IOException e) {
      throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
    }

    // Categories of this host.
    this.categoriesToXml(osw, this.getHost(), indent+1);

    StringBuffer endTag = new StringBuffer("</" + this.getXmlTag() + ">" + "\n");
    try {
      osw.write(indent(indent));
      osw.write(endTag.toString());
    } catch (IOException e) {
      throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
    }
  }

  /**
   * Get host from object.
   *
   * @return host as a Host object.
   */
  public Host getHost() {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<getHost(), return = " + this.configElement);}
    // Both constructors store a Host, so this cast holds.
    return((Host)this.configElement);
  }

  /*
   *@see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(super.toString());
    String sep = System.getProperty("line.separator");
    sb.append("XmlHost: " + sep);
    sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));
    return(sb.toString());
  }
}
