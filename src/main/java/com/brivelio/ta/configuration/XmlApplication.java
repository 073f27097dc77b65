/*
 * Binds an Application configuration object to its application XML element, reading it while a
 * document is parsed and writing it back out. The Application held in configElement is set by one
 * of the constructors, either new or supplied, and the other methods read it through
 * getApplication. During parsing, each elementlink tag becomes a link in the application's element
 * list. On output, toXml writes the opening tag, then the categories and the direct model
 * associations one level deeper, then the closing tag. Write failures become
 * ConfigurationException, which is logged at ERROR and rethrown.
 */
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

class XmlApplication extends XmlElement {
    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(XmlApplication.class.getName()));

    /**
     * The tag name returned by getXmlTag and used for both the opening and the closing tag in
     * toXml.
     */
    final static String XMLTAG = "application";

    public XmlApplication() {
        super();
        configElement = new Application();
        if (logger.isEnabledFor(Level.INFO)){
            logger.info("<<XmlApplication(), returning  this = "+this);
        }
    }

    public XmlApplication(Application application) {
        super();
        configElement = application;
        if (logger.isEnabledFor(Level.INFO)){
            logger.info("<<Application(Application application = "+application+"), returning  this = "+this);
        }
    }


    public void startElement(String name, Attributes attrs) throws ConfigurationException {
        try {
            if (logger.isEnabledFor(Level.INFO)){
                logger.info("<<startElement(String name = "+name+", "+
                        "Attributes attrs = "+attrs+")");
            }
            super.startElement(name, attrs);
            // Only elementlink tags are recorded here; any other tag gets only the superclass
            // handling above.
            if (name.compareTo("elementlink") == 0) {
                String elementId = attrs.getValue("elementid");
                String neighbourhood = attrs.getValue("neighbourhood");
                // elementid must be a decimal integer. Integer.valueOf throws
                // NumberFormatException when it is missing or not numeric, and this method's
                // handler does not catch or log that exception.
                Integer eid = Integer.valueOf(elementId);
                XmlElementLink link = new XmlElementLink(neighbourhood, eid.intValue());
                // Links are appended in the order their tags appear, so the element list keeps
                // document order.
                this.getApplication().elementList.add(link);
            }
        } catch (ConfigurationException ce) {
            if (logger.isEnabledFor(Level.ERROR)) {
                    logger.error(ce.getLocalizedMessage(), ce);
            }

            throw ce;
        }
    }

    public void endElement(String name) throws SAXException {
        if (logger.isEnabledFor(Level.INFO)){
            logger.info("<<endElement(String name = "+name+")");
        }
        // Clearing currentElement after the superclass handles the end tag means character data is
        // dropped until another child element is active.
        super.endElement(name);
        // resume myself
        currentElement = null;
    }

    public void characters(char buf[], int offset, int len) {
        if (logger.isEnabledFor(Level.INFO)){
            logger.info("<<characters(char buf []  = "+Arrays.toString(buf)+",int offset = "+offset+" int len = "+len+")");
        }
        // Character data goes only to an active child element; text arriving while none is set is
        // ignored.
        if (currentElement != null) {
            currentElement.characters(buf, offset, len);
        }
    }


    public String getXmlTag() {
        if (logger.isEnabledFor(Level.INFO)){
            logger.info("<<getXmlTag(), return = "+XMLTAG);
        }
        return XMLTAG;
    }

    public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException {
        try {
            if (logger.isEnabledFor(Level.INFO)){
                logger.info("<<toXml(OutputStreamWriter osw = "+osw+", int ident = "+indent+")");
            }
            // start tag
            StringBuffer beginTag = new StringBuffer("<");
            // Builds "<application", then the output of nameToXml and idToXml separated by spaces,
            // then ">" and a newline; the indent is written before it.
            beginTag.append(getXmlTag()).append(" ").append(nameToXml()).append(
            " ").append(this.idToXml()).append(">\n");
            try {
                osw.write(indent(indent));
                osw.write(beginTag.toString());
            } catch (IOException e) {
                if (logger.isEnabledFor(Level.ERROR)) {
                    logger.error(e.getLocalizedMessage(), e);
                }
                // The IOException is kept as the cause and its message is passed with the
                // CFG_XML_WRITE_ERROR key; the outer handler logs it again before rethrowing.
                throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage()));
            }
            // main elements
            Application app = getApplication();
            // Categories come before the model association links, and both sit one level inside
            // the application tag.
            categoriesToXml(osw, app, indent + 1);

            // direct model associations
            directModelAssociationsToXml(osw, app, indent + 1);

            // end tag
            StringBuffer endTag = new StringBuffer("</");
            endTag.append(getXmlTag()).append(">\n");
            try {
                osw.write(indent(indent));
                osw.write(endTag.toString());
            } catch (IOException e) {
                if (logger.isEnabledFor(Level.ERROR)) {
                    logger.error(e.getLocalizedMessage(), e);
                }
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
     * outputs only the direct model associations of the application,
     * each as an element link
     * @precondition osw != null
     * @precondition i >= 0
     */
    protected void directModelAssociationsToXml(OutputStreamWriter osw, Application app, int i) throws ConfigurationException {
        try {
            if (logger.isEnabledFor(Level.INFO)){
                logger.info("<<directModelAssociationsToXml(OutputStreamWriter osw = "+osw+"Application app = "+app
                        + ", int indent = "+i+")");
            }

            IIdResolver resolver = getResolver();
            // The cast needs getModelAssociations to return an ArrayList.
            ArrayList<ModelAssociation> modelAssociations = (ArrayList<ModelAssociation>) app.getModelAssociations();
            int size = modelAssociations.size();
            for (int j = 0; j < size; j++) {
                ModelAssociation tmpModelAssociation = modelAssociations.get(j);
                // The full list is walked so that links come out in its order, but only members of
                // the direct set are written. For example, with associations A, B, C and a direct
                // set {C, A}, links for A and then C are written.
                if (app.getDirectModelAssociations().contains(tmpModelAssociation)) {
                    // The resolver's element is used only to read a neighbourhood name and an id,
                    // which is the same pair startElement parses back from an elementlink.
                    XmlElement xmlModelAssociation = resolver.createXmlElementFromConfigurationElement(tmpModelAssociation);
                    XmlElementLink xmlElementLink = new XmlElementLink(xmlModelAssociation.getNeighbourhoodName(), xmlModelAssociation.getId());
                    // The link goes one level deeper than i. When toXml is called with indent 0,
                    // this method gets 1 and the links are written at level 2.
                    xmlElementLink.toXml(osw, i + 1);
                }
            }
        } catch (ConfigurationException ce) {
            if (logger.isEnabledFor(Level.ERROR)) {
                logger.error(ce.getLocalizedMessage(), ce);
            }

            throw ce;
        }
    }

    public Application getApplication() {
        if (logger.isEnabledFor(Level.INFO)){
            logger.info("<<getApplication(), return = "+configElement);
        }
        // Throws ClassCastException if configElement was set to something other than an
        // Application.
        return (Application) configElement;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        // Appends the tag name on its own line after the superclass description.
        sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));
        return sb.toString();
    }

}
