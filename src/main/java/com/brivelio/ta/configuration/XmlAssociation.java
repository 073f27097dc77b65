/*
 * Maps a RelInformation relation to and from an association XML element. While parsing, startTag
 * copies the tag's attributes onto the RelInformation. startElement creates a child element
 * through the id resolver for a nested tag and forwards further nested tags to it until endElement
 * clears it. On output, toXml writes the relation's attributes, one per indented line, in an
 * element with no children. Configuration errors are logged at ERROR and rethrown, and write
 * failures are wrapped as ConfigurationException with the CFG_XML_WRITE_ERROR key.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class XmlAssociation extends XmlElement {
    /**
     * The tag name returned by getXmlTag and used for both the opening and the closing tag in
     * toXml.
     */
    final static String XMLTAG = "association";

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlAssociation.class.getName()));
    /**
     * default constructor
     */
    public XmlAssociation() throws ClassInformationException {
        super();
        configElement = new RelInformation();

        if (LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<XmlAssociation(), returning  this = "+this);
        }
    }

    /**
     * constructor for providing the RelInformation object
     */
    public XmlAssociation(RelInformation association) {
        super();
        configElement = association;

        if (LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<XmlAssociation(RelInformation association = "+association+"), returning  this = "+this);
        }
    }

    public void startElement(String name, Attributes attrs) throws ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)){
                LOGGER.info("<<startElement(String name = "+name +", Attributes attrs = " + attrs+")");
            }
            super.startElement(name, attrs);
            // create the appropriate child element
            IIdResolver resolver = getResolver();
            // currentElement is null before the first nested tag and again after each endElement,
            // so the next nested start tag gets a new child. The resolver picks its class from the
            // tag name and its id from the attributes.
            if (this.currentElement == null) {
                // start of this node, create element, and
                // set attributes (calls startTag)
                this.currentElement = resolver.createXmlElementWithId(resolver.getClass(name), resolver.getId(attrs), null);
                // startTag runs right after creation, so the child holds its attributes before any
                // deeper tag or character data is forwarded to it.
                this.currentElement.startTag(attrs);
            } else {
                // call next level
                this.currentElement.startElement(name, attrs);
            }

        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)){
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }

            throw ce;
        }
    }


    /**
     * sets the attributes for the RelInformation
     */
    public void startTag(Attributes attrs) throws ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)){
                LOGGER.info("<<startTag(Attributes attrs = "+attrs+")");
            }

            // Superclass attribute handling runs before any relation field is filled.
            super.startTag(attrs);
            RelInformation relInfo = this.getAssociation();
            relInfo.setCardinality(attrs.getValue("cardinality"));
            // Boolean.valueOf gives true only for the text true, ignoring case, and false for any
            // other value or a missing attribute. A missing traversable, persistent, external,
            // mutator or accessor attribute therefore reads as false.
            relInfo.setTraversable(Boolean.valueOf(attrs.getValue("traversable")));

            relInfo.setDescription(attrs.getValue("description"));
            relInfo.setRelType(attrs.getValue("aggregation"));
            relInfo.setSide(attrs.getValue("side"));
            relInfo.setFromRole(attrs.getValue("fromrole"));
            relInfo.setToRole(attrs.getValue("torole"));
            relInfo.setFromDisplayname(attrs.getValue("fromdisplayname"));
            relInfo.setToDisplayname(attrs.getValue("todisplayname"));
            // fromclassid and toclassid must be present decimal integers. Otherwise
            // Integer.parseInt throws NumberFormatException, which this method's handler does not
            // catch or log.
            relInfo.setFromClassId(Integer.parseInt(attrs.getValue("fromclassid")));
            relInfo.setToClassId(Integer.parseInt(attrs.getValue("toclassid")));
            relInfo.setPersistent(Boolean.valueOf(attrs.getValue("persistent")));
            // This must stay after setSide, setFromRole and setToRole, because getRelSideName
            // reads those three values to choose the name.
            relInfo.setName(getRelSideName(relInfo));

            // set external to true or false
            relInfo.setExternal(Boolean.valueOf(attrs.getValue("external")));

            relInfo.setMutator(Boolean.valueOf(attrs.getValue("mutator")));
            relInfo.setAccessor(Boolean.valueOf(attrs.getValue("accessor")));

            // set visibility
            if (attrs.getValue("visibility") != null) {
                // A visibility attribute that is present is stored as given, even if empty; only a
                // missing one gets PUBLIC.
                relInfo.setVisibility(attrs.getValue("visibility"));
            } else {
                // default
                relInfo.setVisibility("PUBLIC");
            }

        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)){
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }

            throw ce;
        }
    }

    public void endElement(String name) throws SAXException {
        if (LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<endElement(String name = "+name+")");
        }

        // Clearing currentElement lets the next nested start tag create a new child instead of
        // being forwarded to the finished one.
        super.endElement(name);
        // resume myself
        this.currentElement = null;
    }

    public void characters(char buf [], int offset, int len) {
        if (LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<characters(char buf [] = "+Arrays.toString(buf)+", int offset = " + offset + ", int len = " + len+")");
        }

        // Character data goes only to an active child element and is otherwise ignored.
        if (this.currentElement != null) {
            this.currentElement.characters(buf, offset, len);
        }
    }

    public String getXmlTag() {
        if (LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<getXmlTag(), return = "+XMLTAG);
        }
        return XMLTAG;
    }

    public void toXml(OutputStreamWriter osw, int intent) throws ClassInformationException, ConfigurationException {
        try {
            if (LOGGER.isEnabledFor(Level.INFO)){
                LOGGER.info("<<toXml(OutputStreamWriter osw = "+osw+", int indent = "+intent+")");
            }
            RelInformation relInfo = getAssociation();

            // start tag
            String tabs = indent(intent+1);
            // Each attribute goes on its own line, one tab level deeper than the tag. Description,
            // fromrole and torole pass through replaceSpecialCharacters before they are quoted,
            // and the other values are written as their getters return them. persistent is written
            // as true or false.
            StringBuffer beginTag = new StringBuffer(
                    "<" + getXmlTag() + "\n"+tabs+"cardinality=\""
                            + relInfo.getCardinalityAsString() + "\""
                            + "\n"+tabs+"traversable=\""
                            + relInfo.getTraversable()+"\""
                            + "\n"+tabs+"mutator=\""+relInfo.getMutator()+"\""
                            + "\n"+tabs+"accessor=\""+relInfo.getAccessor()+"\""
                            + "\n"+tabs+"description=\""+this.replaceSpecialCharacters(relInfo.getDescription())+"\""
                            + "\n"+tabs+"aggregation=\"" + relInfo.isAggregation() + "\""
                            + "\n"+tabs+"side=\""+relInfo.getSideAsString()+"\""
                            + "\n"+tabs+"fromrole=\""+this.replaceSpecialCharacters(relInfo.getFromRole())+"\""
                            + "\n"+tabs+"torole=\""+this.replaceSpecialCharacters(relInfo.getToRole())+"\""
                            + "\n"+tabs+"fromclassid=\""+relInfo.getFromClassId()+ "\""
                            + "\n"+tabs+"toclassid=\""+ relInfo.getToClassId()+ "\""
                            + "\n"+tabs+"persistent=\""+ new Boolean(relInfo.isPersistent()).toString()+ "\"");


            // set the external flag if true
            if (relInfo.isExternal()) {
                // external is written only when it is true. startTag reads a missing external
                // attribute as false, so leaving it out reads back the same.
                beginTag.append("\n"+tabs+"external=\"true\"");
            }

            // The opening tag is closed here and the end tag follows at once, so the element is
            // written with no children.
            beginTag.append(">\n");
            try {
                osw.write(indent(intent));
                osw.write(beginTag.toString());
            } catch (IOException e) {
                // The IOException is kept as the cause; the outer handler logs the resulting
                // ConfigurationException and rethrows it.
                throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
            }

            // end tag
            StringBuffer endTag = new StringBuffer("</" + this.getXmlTag() + ">\n");
            try {
                osw.write(indent(intent));
                osw.write(endTag.toString());
            } catch (IOException e) {
                throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
            }
        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                    LOGGER.error(ce.getLocalizedMessage(), ce);
            }

            throw ce;
        }
    }


    public RelInformation getAssociation() {
        if (LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<getAssociation(), return = "+configElement);
        }
        // Throws ClassCastException if configElement was set to something other than a
        // RelInformation.
        return (RelInformation) configElement;
    }
    /**
     * return the name of the relation side
     */
    public String getRelSideName(RelInformation relInfo) throws ClassInformationException {
        // Returns the from role when getSide() equals RelInformation.FROM and the to role for
        // every other side. startTag uses the result as the relation's name.
        String retString = null;
        try {
            // side code 8 takes the from role, any other side the to role
            if (relInfo.getSide() == RelInformation.FROM){
                retString = relInfo.getFromRole();
            } else {
                retString = relInfo.getToRole();
            }

            if ( LOGGER.isEnabledFor(Level.INFO)){
                LOGGER.info("<<getRelSideName(RelInformation relInfo = "+relInfo+"), return = "+retString);
            }

        } catch (ConfigurationException ce) {
            if (LOGGER.isEnabledFor(Level.ERROR)){
                LOGGER.error(ce.getLocalizedMessage(), ce);
            }

            throw ce;
        }
        return retString;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        // Appends the tag name on its own line after the superclass description.
        sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));
        return sb.toString();
    }


}
