package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Allocates XML elements to Group objects.
 * During parsing the basic properties (Id and Name) are handled by the superclass
 * XmlElement.  XmlGroup provides additional functionality to allocate
 * members (ElementLinks) to the group.
 */
class XmlGroup extends XmlElement {

  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlGroup.class.getName()));
  /** The xml tag this object represents. */
  static final String XMLTAG = "group";


  /**
   * Constructor.
   */
  public XmlGroup() {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<XmlGroup(), returning  this = " + this);}
    // A group parsed from XML starts empty; members arrive later as element links in startElement.
    configElement = new Group();
  }

  /**
   * Constructor.
   *
   * @param group the Group associated with this XmlGroup.
   */
  public XmlGroup(Group group) {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<XmlGroup(Group group = " + group + "), returning  this = " + this);}
    // The given group is wrapped as is, so toXml writes whatever members it holds at call time.
    configElement = group;
  }

  /*
   *@see com.brivelio.ta.configuration.XmlElement#startElement(java.lang.String, org.xml.sax.Attributes)
   */
  public void startElement(String name, Attributes attrs) throws ConfigurationException {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs + ")");}

    // The superclass runs first for every tag, so its handling of id, name and categories is not
    // bypassed when an elementlink tag arrives.
    super.startElement(name, attrs); // Let the superclass do all the hard work.
    if (name.compareTo("elementlink") == 0) {
      // A missing attribute yields null; Integer.valueOf then throws NumberFormatException, which
      // is unchecked and not wrapped in ConfigurationException.
      String elementId = attrs.getValue("elementid");
      String neighbourhood = attrs.getValue("neighbourhood");

      Integer eid = Integer.valueOf(elementId);
      // Only the neighbourhood and id are stored here, so the link is resolved to a real member
      // later, not while parsing.
      XmlElementLink link = new XmlElementLink(neighbourhood, eid);
      this.getGroup().elementList.add(link);
    }
  }

  public void endElement(String name) throws SAXException {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<endElement(String name = " + name + ")");}

    super.endElement(name); // Let the superclass do all the hard work.
    // Clearing the child here means any characters that arrive after an end tag are dropped, not
    // passed to a finished child.
    this.currentElement = null;
  }

  /*
   *@see com.brivelio.ta.configuration.XmlElement#getXmlTag()
   */
  public String getXmlTag() {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<getXmlTag(), return = " + XMLTAG);}

    return(XMLTAG);
  }

  /*
   *@see com.brivelio.ta.configuration.XmlElement#characters(char[], int, int)
   */
  public void characters(char[] buf, int offset, int len) {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<characters(char buf [] = " + buf + ", int offset = " + offset + ", int len = " + len + ")");}
    // Text outside any child element, such as whitespace between tags, is ignored.
    if (this.currentElement != null) {
      this.currentElement.characters(buf, offset, len);
    }
  }

  /**
   * Used to output this XmlGroup to file (xml).
   *
   * @param osw for the xml file.
   * @param indent level.
   * @throws ConfigurationException in case of write error.
   */
  public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent + ")");}

    // Groups write both name and id in the start tag, so a reader can rebuild the id links that
    // other elements point to.
    StringBuffer beginTag = new StringBuffer("<" + this.getXmlTag() + " " + this.nameToXml() + " " + this.idToXml() + ">" + "\n");
    try {
      osw.write(indent(indent));
      osw.write(beginTag.toString());
    } catch (IOException e) {
      throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
    }

    // Categories of this group.
    this.categoriesToXml(osw, this.getGroup(), indent+1);

    // Members of this group.
    this.membersToXml(osw, indent+1);

    StringBuffer endTag = new StringBuffer("</" + this.getXmlTag() + ">" + "\n");
    try {
      osw.write(indent(indent));
      osw.write(endTag.toString());
    } catch (IOException e) {
      throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
    }

  }

  /**
   * Writes the members of this group as element links.
   *
   * @param osw for the xml file.
   * @param indent level.
   * @throws ConfigurationException in case of write error.
   */
  private void membersToXml(OutputStreamWriter osw, int indent) throws ConfigurationException {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<membersToXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent + ")");}

    // Each member is written as a link by neighbourhood and id, not in full, so nested group
    // output stays flat and a member shared by several groups is written once.
    IIdResolver resolver = this.getResolver();

    ArrayList<ConfigurationElement> members = this.getGroup().getMembers();
    for (int m = 0; m < members.size(); m++) {
      ConfigurationElement member = members.get(m);
      XmlElement xmlElement = resolver.createXmlElementFromConfigurationElement(member);
      XmlElementLink xmlElementLink = new XmlElementLink(xmlElement.getNeighbourhoodName(), xmlElement.getId());
      // Links sit one level deeper than the indent passed in, which is already the group's level
      // plus one, so they appear two levels under the group tag.
      xmlElementLink.toXml(osw, indent+1);
    }
  }


  /**
   * Return the associated group object.
   *
   * @return group as a Group object.
   */
  public Group getGroup() {
    if (LOGGER.isEnabledFor(Level.INFO)) {LOGGER.info("<<getGroup(), return = " + this.configElement);}

    // The cast holds for both constructors, which only ever store a Group.
    return((Group)this.configElement);
  }

  /*
   *@see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(super.toString());
    String sep = System.getProperty("line.separator");
    sb.append("XmlGroup: " + sep);
    sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));
    return(sb.toString());
  }
}
