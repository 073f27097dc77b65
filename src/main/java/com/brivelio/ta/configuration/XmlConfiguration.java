/*
 * Reads and writes the tool's XML configuration, acting as the root SAX handler during parsing and
 * as the writer that saves the configuration back to disk. While parsing, one top-level XmlElement
 * at a time is current: nested tags, text and end tags are forwarded to it, and when its own end
 * tag arrives it is stamped with the current neighbourhood and stored in the Configuration. After
 * parsing, resolveElementLinks turns the id links recorded on groups, applications, model
 * associations, models, users and hosts into object references through the IIdResolver, and
 * resolveNeighbourhoodLinks attaches neighbourhoods to environments by name. toXml writes the
 * top-level file, each neighbourhood file and each class information file as ".out" siblings, then
 * saveConfigFiles moves each original to ".bak" and the ".out" file into its place.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.PartitionClassInformation;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class XmlConfiguration extends XmlElement {

    /**
     * Every method guards its log call with isEnabledFor, so the message strings, some of which
     * include whole toString dumps, are only built when that level is on.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlConfiguration.class.getName()));

    /**
     * Root element name, used in the DOCTYPE line and the begin and end tags of every file this
     * class writes, and returned by getXmlTag.
     */
    static final String XMLTAG = "taconfiguration";

    /**
     * Written as the version attribute of each root tag.
     */
    private static final String version = "0.1";

    /**
     * Schema attributes buffered from the most recent root start tag. endElement copies all three
     * onto the next completed "boe" class information and then clears them, so each class
     * information keeps the namespace values seen before it.
     */
    private String tmpXmlns;

    private String tmpXmlnsXsi;

    private String tmpXsiSchemaLocation;

    /**
     * Set from outside through setCurrentNeighbourhood. When it is non-null, startTag also copies
     * the schema attributes onto it; endElement dereferences it without a null check when a
     * partitionclasses element ends, so it must be set before then.
     */
    private Neighbourhood currentNeighbourhood;

    /**
     * Starts from an empty Configuration held in configElement, which getConfiguration casts back;
     * used when a file is about to be parsed into a fresh configuration.
     */
    public XmlConfiguration() {
        super();
        this.configElement = new Configuration();
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("<<XmlConfiguration(), returning  this = " + this);
        }
    }

    /**
     * Stores the given reference itself, so parsing or writing through this object reads and
     * changes that same Configuration.
     */
    public XmlConfiguration(final Configuration configuration) {
        super();
        this.configElement = configuration;
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("<<XmlConfiguration(Configuration configuration = " + configuration
                    + "), returning  this = " + this);
        }
    }

    @Override
    public void startElement(final String name, final Attributes attrs) throws ConfigurationException {
        // The attributes will not be processed here unless the element
        // is an inner element, rather just the IDs are obtained and then
        // those inner elements are processed in the startTag method overridden in
        // each relevant class
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs + ")");
        }
        super.startElement(name, attrs);

        // The resolver maps tag names to element classes and ids to registered elements; it is
        // fetched again on each call rather than kept in a field.
        final IIdResolver resolver = getResolver();

        // Neighbourhood tags are handled entirely here: a Neighbourhood is built from the name and
        // location attributes (null when absent) and added to the configuration, and
        // currentElement is left unchanged, so the neighbourhood never becomes the open element.
        if (name.compareTo("neighbourhood") == 0) {
            final String nName = attrs.getValue("name");
            final String nLocation = attrs.getValue("location");
            final Neighbourhood neighbourhood = new Neighbourhood(nName, nLocation);
            getConfiguration().addNeighbourhood(neighbourhood);
        } else if (this.currentElement == null) {
            this.currentElement = resolver.createXmlElementWithId(resolver.getClass(name), resolver.getId(attrs),
                    null);
            this.currentElement.startTag(attrs);
        } else {
            // A nested tag belongs to the open element, which tracks its own children.
            this.currentElement.startElement(name, attrs);
        }
    }

    @Override
    public void startTag(final Attributes attrs) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<startTag(Attributes attrs = " + attrs + ")");
        }

        super.startTag(attrs);

        // Each of the three schema attributes is handled the same way: when present it is buffered
        // and, if a neighbourhood is current, stored on it too. An absent attribute leaves the
        // earlier buffered value in place; only clearSchemaValues resets them.
        String value = null;
        if (attrs.getValue("xmlns") != null) {
            value = attrs.getValue("xmlns");
            if (this.currentNeighbourhood != null) {
                this.currentNeighbourhood.setXmlns(value);
            }
            this.tmpXmlns = value;
        }
        if (attrs.getValue("xmlns:xsi") != null) {
            value = attrs.getValue("xmlns:xsi");
            if (this.currentNeighbourhood != null) {
                this.currentNeighbourhood.setXmlnsXsi(value);
            }
            this.tmpXmlnsXsi = value;
        }
        if (attrs.getValue("xsi:schemaLocation") != null) {
            value = attrs.getValue("xsi:schemaLocation");
            if (this.currentNeighbourhood != null) {
                this.currentNeighbourhood.setXsiSchemaLocation(value);
            }
            this.tmpXsiSchemaLocation = value;
        }
    }

    /**
     * This code is called from the SAX parser when an end tag is encountered. When the end of the current top level
     * element is reached, the element is completed and added to the configuration.
     *
     * @param name
     *            the tag name
     * @throws SAXException
     *             if the element could not be processed
     */
    @Override
    public void endElement(final String name) throws SAXException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<endElement(String name = " + name + ")");
        }
        boolean endOfCurrentElement;

        try {
            // No open element means this end tag closes the root itself, so the root's own endTag
            // runs.
            if (this.currentElement == null) {
                endTag();
            } else {
                // The element is complete only when the closing name equals its own tag; any other
                // name belongs to a nested child and is forwarded in the else branch.
                endOfCurrentElement = name.equals(this.currentElement.getXmlTag());

                if (endOfCurrentElement) {
                    // endTag finishes the element before its configuration element is read and
                    // classified below.
                    this.currentElement.endTag();
                    final IIdResolver resolver = getResolver();
                    final boolean isNeighbourhood = "neighbourhood"
                            .equals(this.currentElement.getXmlTag());
                    final boolean isPartitionClasses = "partitionclasses"
                            .equals(this.currentElement.getXmlTag());
                    final boolean isClassInformation = "boe".equals(this.currentElement.getXmlTag());

                    // Every completed element except a neighbourhood is stamped with the
                    // neighbourhood the resolver considers current at this moment.
                    if (!isNeighbourhood) {
                        // Set the neighbourhood on the element
                        this.currentElement.getConfigurationElement().setNeighbourhood(
                                resolver.getCurrentNeighbourhood());
                    }

                    // Closing a partition classes block wipes the schema values held on the
                    // current neighbourhood; a null currentNeighbourhood here raises
                    // NullPointerException.
                    if (isPartitionClasses) {
                        // clear the schema values on the current neighbourhood
                        this.currentNeighbourhood.setSchemaValuesNull();
                    }

                    // Only the tag name decides the route, so an element whose tag is "enum" must
                    // carry an EnumInformation or the cast below throws ClassCastException.
                    final boolean isEnum = "enum".equals(this.currentElement.getXmlTag());
                    // Enums go only into the current partition enums. They are not added to the
                    // configuration, and currentElement is reset so the next top level tag starts
                    // a new element.
                    if (isEnum) {
                        resolver.getCurrentPartitionEnums().addEnum(
                                (EnumInformation) this.currentElement.getConfigurationElement());
                        this.currentElement = null;
                    } else {
                        // A "boe" element is a ClassInformation: it gets the resolver's current
                        // file name and the buffered schema attributes, and is registered with the
                        // current partition class information as well as with the configuration.
                        // Because the buffer is cleared here, a later class information receives
                        // schema values only if another root start tag sets them again.
                        if (isClassInformation) {
                            final ClassInformation classInformation = (ClassInformation) this.currentElement
                                    .getConfigurationElement();
                            classInformation.setFileName(resolver.getCurrentFileName());
                            classInformation.setXmlns(this.tmpXmlns);
                            classInformation.setXmlnsXsi(this.tmpXmlnsXsi);
                            classInformation.setXsiSchemaLocation(this.tmpXsiSchemaLocation);
                            clearSchemaValues();
                            resolver.getCurrentPartitionClassInformation().addClassInformation(
                                    (ClassInformation) this.currentElement.getConfigurationElement());
                        }
                        // Non-enum elements, class information included, are added to the
                        // configuration and the slot is emptied so the next top-level tag starts a
                        // new element.
                        getConfiguration().add(this.currentElement.getConfigurationElement());
                        this.currentElement = null;
                    }
                } else {
                    this.currentElement.endElement(name);
                }
            }
        } catch (ConfigurationException ce) {
            // endElement may only throw SAXException, so the ConfigurationException is rewrapped
            // with the tag name and this handler's state; only the message text is carried over,
            // not the exception as cause.
            final String extraInfo = ce.getLocalizedMessage()
                    + ".  Extra info: Exception in endElement for tag = " + name + "and XmlConfiguration = "
                    + this;

            throw new SAXException(extraInfo);
        }
    }

    /**
     * This method is called once after the entire XML file has been parsed, in order that all element links in the XML file can be
     * resolved. It resolves the links of the groups, applications, model associations, models, users and hosts in turn.
     *
     * @throws SAXException
     *             if a link could not be resolved
     */
    public void resolveElementLinks() throws SAXException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<resolveElementLinks()");
        }
        // Each kind is resolved in full before the next begins; the first ConfigurationException
        // stops the sequence, leaving the remaining kinds with unresolved links.
        try {
            resolveGroupElementLinks();
            resolveApplicationElementLinks();
            resolveModelAssociationElementLinks();
            resolveModelElementLinks();
            resolveUserElementLinks();
            resolveHostElementLinks();
        } catch (ConfigurationException ce) {
            final String extraInfo = ce.getLocalizedMessage()
                    + "Exception while trying to resolve Element Links on XmlConfiguration.";

            throw new SAXException(extraInfo);
        }
    }

    private void resolveGroupElementLinks() throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<resolveGroupElementLinks()");
        }
        final Group[] groups = getConfiguration().getGroupArray();

        // Groups come from the configuration's array form; an empty array resolves nothing.
        for (int i = 0; i < groups.length; i++) {
            final Group group = groups[i];
            resolveGroupElementLinks(group);
        }
    }

    private void resolveGroupElementLinks(final Group group) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<resolveGroupElementLinks(Group group = " + group + ")");
        }
        // Each link names an element by neighbourhood and id. A link whose id is not registered
        // (getObject returns null) is skipped without error; a category link adds a category and
        // every other element is treated as a group member.
        if (!group.elementList.isEmpty()) {
            final IIdResolver resolver = getResolver();
            for (int gel = 0; gel < group.elementList.size(); gel++) {
                final XmlElementLink xel = (XmlElementLink) group.elementList.get(gel);

                XmlElement anElement = (XmlElement) resolver.getObject(xel.getNeighbourhoodName(), xel
                        .getId());
                if (anElement != null) {
                    final boolean isCategoryLink = "category".equals(anElement.getXmlTag());
                    if (isCategoryLink) {
                        resolveGroupCategoryLink(group, xel);
                    } else {
                        resolveGroupMemberLink(group, xel);
                    }
                }

                anElement = null;
            }
        }
    }

    /**
     * Asks the resolver for the XmlCategory wrapper under the link's id and neighbourhood, then
     * adds the wrapped Category to the group.
     */
    private void resolveGroupCategoryLink(final Group group, final XmlElementLink xel)
            throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<resolveGroupCategoryLink(Group group = " + group + ", XmlElementLink xel = "
                    + xel + ")");
        }
        final IIdResolver resolver = getResolver();
        final XmlElement anElement = resolver.createXmlElementWithId(XmlCategory.class, xel.getId(), xel
                .getNeighbourhoodName());
        final XmlCategory xcat = (XmlCategory) anElement;
        group.addCategory(xcat.getCategory());
    }

    private void resolveGroupMemberLink(final Group group, final XmlElementLink xel)
            throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("<<resolveGroupMemberLink(Group group = " + group + ", XmlElement xel = " + xel
                    + ")");
        }
        final IIdResolver resolver = getResolver();
        // No class is given here because members can be of several kinds; the configuration
        // element of whatever comes back must implement IGroupMember, otherwise the cast throws
        // ClassCastException.
        final XmlElement anElement = resolver.createXmlElementWithId(null, xel.getId(), xel
                .getNeighbourhoodName());
        final IGroupMember member = (IGroupMember) anElement.getConfigurationElement();
        group.addMember(member);
    }

    /**
     * For each application, category links add categories and partitionpersistence links add model
     * associations; links to ids that are not registered are skipped.
     */
    private void resolveApplicationElementLinks() throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<resolveApplicationElementLinks()");
        }
        final IIdResolver resolver = getResolver();
        XmlElement anElement = null;

        final Application[] apps = getConfiguration().getApplicationArray();
        for (int i = 0; i < apps.length; i++) {
            final Application app = apps[i];
            if (!app.elementList.isEmpty()) {
                for (int ael = 0; ael < app.elementList.size(); ael++) {
                    final XmlElementLink xel = (XmlElementLink) app.elementList.get(ael);

                    anElement = (XmlElement) resolver.getObject(xel.getNeighbourhoodName(), xel.getId());

                    if (anElement != null) {
                        if (anElement.getXmlTag().compareTo("category") == 0) {
                            anElement = resolver.createXmlElementWithId(XmlCategory.class, xel.getId(),
                                    xel.getNeighbourhoodName());

                            final XmlCategory xcat = (XmlCategory) anElement;
                            app.addCategory(xcat.getCategory());
                        } else if (anElement.getXmlTag().compareTo("partitionpersistence") == 0) {
                            anElement = resolver.createXmlElementWithId(XmlModelAssociation.class, xel
                                    .getId(), xel.getNeighbourhoodName());

                            final XmlModelAssociation xma = (XmlModelAssociation) anElement;
                            app.addModelAssociation(xma.getModelAssociation());
                        } else {
                            final Object[] args = new Object[] {
                                    anElement.getName(),
                                    "Exception while trying to resolve Application Element Links, in XmlConfiguration." };
                            new LocalizedMessage("CFG_INVALID_ELEMENT", args);
                        }
                    }

                    anElement = null;
                }
            }
        }
    }

    /**
     * For each model association, partitioninfo links add models; a link to any other registered
     * element prints an error line to standard output and the loop continues.
     */
    private void resolveModelAssociationElementLinks() throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<resolveModelAssociationElementLinks()");
        }
        final IIdResolver resolver = getResolver();
        XmlElement anElement = null;
        ModelAssociation ma = null;
        ArrayList elementList = null;

        final ModelAssociation[] modelAssociations = getConfiguration().getModelAssociationArray();
        for (int i = 0; i < modelAssociations.length; i++) {
            ma = modelAssociations[i];

            // Resolve the associated Model
            elementList = (ArrayList) ma.getElementLinks();

            if (!elementList.isEmpty()) {
                for (int el = 0; el < elementList.size(); el++) {
                    final XmlElementLink xel = (XmlElementLink) elementList.get(el);
                    anElement = (XmlElement) resolver.getObject(xel.getNeighbourhoodName(), xel.getId());

                    if (anElement != null) {
                        if (anElement.getXmlTag().compareTo("partitioninfo") == 0) {
                            anElement = resolver.createXmlElementWithId(XmlModel.class, xel.getId(), xel
                                    .getNeighbourhoodName());

                            final XmlModel xm = (XmlModel) anElement;
                            ma.addModel(xm.getModel());
                        } else {
                            System.out.println("ERROR: No such element in configuration: "
                                    + anElement.getName());
                        }
                    }

                    anElement = null;
                }
            }
        }
    }

    /**
     * Models accept three link kinds: partitionclasses, partitionenums and partitionextensions.
     * Unlike the other resolvers, any other registered tag throws a ConfigurationException naming
     * the model and the element, which stops resolveElementLinks.
     */
    private void resolveModelElementLinks() throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<resolveModelElementLinks()");
        }
        final IIdResolver resolver = getResolver();
        XmlElement anElement = null;

        final List models = getConfiguration().getModels();
        List elementLinks = null;

        for (int i = 0; i < models.size(); i++) {
            final Model model = (Model) models.get(i);
            elementLinks = model.getElementLinks();

            if (!elementLinks.isEmpty()) {
                for (int pel = 0; pel < elementLinks.size(); pel++) {
                    final XmlElementLink xel = (XmlElementLink) elementLinks.get(pel);

                    anElement = (XmlElement) resolver.getObject(xel.getNeighbourhoodName(), xel.getId());

                    if (anElement != null) {
                        if (anElement.getXmlTag().compareTo("partitionclasses") == 0) {
                            anElement = resolver.createXmlElementWithId(XmlPartitionClasses.class, xel
                                    .getId(), xel.getNeighbourhoodName());

                            final XmlPartitionClasses xpc = (XmlPartitionClasses) anElement;
                            model.addPartitionClassInformation(xpc.getPartitionClassInformation());
                        } else if (anElement.getXmlTag().compareTo("partitionenums") == 0) {
                            anElement = resolver.createXmlElementWithId(XmlPartitionEnums.class, xel.getId(),
                                    xel.getNeighbourhoodName());

                            final XmlPartitionEnums xpc = (XmlPartitionEnums) anElement;
                            model.addPartitionEnums(xpc.getPartitionEnums());
                        } else if (anElement.getXmlTag().compareTo("partitionextensions") == 0) {
                            anElement = resolver.createXmlElementWithId(XmlPartitionExtensions.class, xel
                                    .getId(), xel.getNeighbourhoodName());

                            final XmlPartitionExtensions xpc = (XmlPartitionExtensions) anElement;
                            model.addPartitionExtensions(xpc.getPartitionExtensions());
                        } else {
                            final Object[] args = new Object[] {
                                    model.getName(),
                                    anElement.getName(),
                                    "Exception while trying to resolve Model element links." };
                            final LocalizedMessage lm = new LocalizedMessage("CFG_MODEL_HAS_INVALID_ELEMENTLINK",
                                    args);
                            throw new ConfigurationException(lm);
                        }
                    }

                    anElement = null;
                }
            }
        }
    }

    /**
     * Hosts accept only category links; a link to any other registered element prints an error to
     * standard output and is otherwise ignored.
     */
    private void resolveHostElementLinks() throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<resolveHostElementLinks()");
        }
        final IIdResolver resolver = getResolver();
        XmlElement anElement = null;
        final Host[] hosts = getConfiguration().getHostArray();
        for (int i = 0; i < hosts.length; i++) {
            final Host host = hosts[i];
            if (!host.elementList.isEmpty()) {
                for (int gel = 0; gel < host.elementList.size(); gel++) {
                    final XmlElementLink xel = (XmlElementLink) host.elementList.get(gel);

                    anElement = (XmlElement) resolver.getObject(xel.getNeighbourhoodName(), xel.getId());

                    if (anElement != null) {
                        if (anElement.getXmlTag().compareTo("category") == 0) {
                            anElement = resolver.createXmlElementWithId(XmlCategory.class, xel.getId(),
                                    xel.getNeighbourhoodName());

                            final XmlCategory xcat = (XmlCategory) anElement;
                            host.addCategory(xcat.getCategory());
                        } else {
                            System.out.println("ERROR: No such element in configuration: "
                                    + anElement.getName());
                        }
                    }

                    anElement = null;
                }
            }
        }
    }

    /**
     * Users follow the same rule as hosts: category links add categories, other registered
     * elements produce an error line on standard output.
     */
    private void resolveUserElementLinks() throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<resolveUserElementLinks()");
        }
        final IIdResolver resolver = getResolver();
        XmlElement anElement = null;
        final User[] users = getConfiguration().getUserArray();
        for (int i = 0; i < users.length; i++) {
            final User user = users[i];
            if (!user.elementList.isEmpty()) {
                for (int gel = 0; gel < user.elementList.size(); gel++) {
                    final XmlElementLink xel = (XmlElementLink) user.elementList.get(gel);

                    anElement = (XmlElement) resolver.getObject(xel.getNeighbourhoodName(), xel.getId());

                    if (anElement != null) {
                        if (anElement.getXmlTag().compareTo("category") == 0) {
                            anElement = resolver.createXmlElementWithId(XmlCategory.class, xel.getId(),
                                    xel.getNeighbourhoodName());

                            final XmlCategory xcat = (XmlCategory) anElement;
                            user.addCategory(xcat.getCategory());
                        } else {
                            System.out.println("ERROR: No such element in configuration: "
                                    + anElement.getName());
                        }
                    }

                    anElement = null;
                }
            }
        }
    }

    /**
     * Resolves every link in the list onto a category container; an empty list does nothing.
     */
    private void resolveCategoryContainerLinks(final ICategoryContainer container, final List elementList)
            throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<resolveCategoryElementLinks()");
        }
        if (!elementList.isEmpty()) {
            for (int i = 0; i < elementList.size(); i++) {
                final XmlElementLink xel = (XmlElementLink) elementList.get(i);
                resolveCategoryContainerLink(container, xel);
            }
        }
    }

    /**
     * Stricter than the per-kind loops above: an id that is not registered, or an element whose
     * tag is not "category", throws instead of being skipped or printed.
     */
    private void resolveCategoryContainerLink(final ICategoryContainer container, final XmlElementLink xel)
            throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<resolveCategoryContainerLink()");
        }

        final Integer xel_id = xel.getId();
        XmlElement anElement = (XmlElement) resolver.getObject(xel.getNeighbourhoodName(), xel_id);

        if (null == anElement) {
            throw new ConfigurationException(new LocalizedMessage("CFG_ID_NOT_FOUND", xel_id));
        }
        if (!"category".equals(anElement.getXmlTag())) {
            throw new ConfigurationException(new LocalizedMessage("CFG_INVALID_TAG", anElement.getXmlTag()));
        }

        anElement = resolver.createXmlElementWithId(XmlCategory.class, xel.getId(), xel.getNeighbourhoodName());
        final XmlCategory xcat = (XmlCategory) anElement;

        container.addCategory(xcat.getCategory());
    }

    /**
     * Each environment keeps neighbourhood names; each name is looked up in the configuration and
     * the result added to the environment, so this must run after every neighbourhood tag has been
     * parsed. A null or empty environment list does nothing.
     */
    public void resolveNeighbourhoodLinks() throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<resolveNeighbourhoodLinks()");
        }

        final List environments = getConfiguration().getEnvironments();

        if (environments != null && environments.isEmpty() == false) {
            getResolver();
            Neighbourhood neighbourhood;

            neighbourhood = null;
            for (int env = 0; env < environments.size(); env++) {
                final Environment environment = (Environment) environments.get(env);

                if (environment.getNeighbourhoodLinksSize() != 0) {
                    for (int nl = 0; nl < environment.getNeighbourhoodLinksSize(); nl++) {
                        final String nName = environment.getNeighbourhoodLink(nl);
                        neighbourhood = getConfiguration().getNeighbourhood(nName);
                        environment.addNeighbourhood(neighbourhood);
                        neighbourhood = null;
                    }
                }
            }
        }
    }

    /**
     * Text is forwarded only while a top-level element is open; character data between top-level
     * elements is dropped. The log line dumps the whole buffer, not just the len characters
     * starting at offset.
     */
    @Override
    public void characters(final char[] buf, final int offset, final int len) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<characters(char buf [] = " + Arrays.toString(buf) + ", int offset = " + offset
                    + ", int len = " + len + ")");
        }
        if (this.currentElement != null) {
            this.currentElement.characters(buf, offset, len);
        }
    }

    /**
     * Writes each element of the neighbourhood through the XmlElement the resolver builds for it.
     * ClassInformation elements are left out here because classInformationsToXml writes each of
     * them to its own file.
     */
    private void elementsToXml(final OutputStreamWriter osw, final Neighbourhood nhood, final int indent)
            throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<elementsToXml(OutputStreamWriter osw = " + osw + ", Neighbourhood nhoo = "
                    + nhood + ", int indent = " + indent + ")");
        }
        final IIdResolver resolver = getResolver();
        final ArrayList elements = nhood.getElements();
        XmlElement xe = null;
        ConfigurationElement ce = null;

        for (int i = 0; i < elements.size(); i++) {
            ce = (ConfigurationElement) elements.get(i);
            if (!(ce instanceof ClassInformation)) {
                xe = resolver.createXmlElementFromConfigurationElement(ce);
                xe.toXml(osw, indent);
            }
        }
    }

    /**
     * Writes the top-level file in this order: XML declaration, notice comment, DOCTYPE, root
     * begin tag, environments, neighbourhood declarations, root end tag.
     */
    private void topLevelFileToXml(final int indent) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<topLevelFileToXml(int indent = " + indent + ")");
        }
        // The ".out" suffix is appended to the top-level file's path string, so the original file
        // stays untouched until saveConfigFiles moves the new file into its place.
        final List envs = getConfiguration().getEnvironments();
        final List nhoods = getConfiguration().getNeighbourhoods();
        // now the whole configuration is walked and the xml dumped out
        try {
            // create the xml output stream
            final File file = new File(getConfiguration().getTopLevelFile() + ".out");
            // The writer uses UTF-8 to match the encoding declared in the header.
            final FileOutputStream fos = new FileOutputStream(file);
            final OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");

            osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

            // write out the copyright details
            writeCopyright(osw);

            // The system id is the bare DTD file name, which XML resolves against the directory of
            // the top-level file.
            osw.write("<!DOCTYPE " + XMLTAG + " SYSTEM \"taconfiguration.dtd\">\n");

            final StringBuffer beginTag = new StringBuffer("<" + getXmlTag() + " version=\"" + version
                    + "\">\n");
            osw.write(indent(indent));
            osw.write(beginTag.toString());

            // dump out the environments with their settings
            for (int j = 0; j < envs.size(); j++) {
                final Environment env = (Environment) envs.get(j);
                final XmlEnvironment xmlEnv = new XmlEnvironment(env);
                // Environments are written at the caller's indent, each followed by an extra
                // newline.
                xmlEnv.toXml(osw, indent);
                osw.write("\n");
            }

            // then the neighbourhood declarations
            for (int k = 0; k < nhoods.size(); k++) {
                final Neighbourhood nhood = (Neighbourhood) nhoods.get(k);
                final XmlNeighbourhood xmlNhood = new XmlNeighbourhood(nhood);
                // Neighbourhood declarations are always written at indent 0, whatever indent was
                // passed in.
                xmlNhood.toXml(osw, 0);
            }

            final StringBuffer endTag = new StringBuffer("</" + getXmlTag() + ">\n");
            osw.write(indent(indent));
            osw.write(endTag.toString());
            osw.flush();
            osw.close();
        } catch (IOException ioe) {
            // The IOException is rewrapped with only its message text.
            final String extraInfo = ioe.getLocalizedMessage()
                    + "Exception while trying to write Top Level file to XMl";
            throw new ConfigurationException(extraInfo);
        }
    }

    /**
     * Writes one file per neighbourhood to its location inside the top-level directory, with
     * ".out" appended. Neighbourhoods come from the config environment, or from the whole
     * configuration when there is none.
     */
    private void neighbourhoodsToXml(final int indent) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<neighbourhoodsToXml(int indent = " + indent + ")");
        }
        final File directory = getConfiguration().getTlfDirectory();
        getResolver();
        final Environment env = getConfiguration().getConfigEnvironment();
        List nhoods = null;

        // When there is no config environment every neighbourhood is written, but saveConfigFiles
        // then throws, so toXml fails with the ".out" files left beside the originals.
        if (env == null) {
            // no environment given, so all neighbourhoods are saved
            nhoods = getConfiguration().getNeighbourhoods();
        } else {
            nhoods = env.getNeighbourhoods();
        }

        Neighbourhood nhood;
        FileOutputStream fos;
        OutputStreamWriter osw;
        File nhFile;
        String nhLocation;
        String tabs;
        for (int i = 0; i < nhoods.size(); i++) {
            nhood = (Neighbourhood) nhoods.get(i);

            nhLocation = nhood.getLocation();

            try {
                // get the file... in the tlf directory
                nhFile = new File(directory, nhLocation + ".out");
                fos = new FileOutputStream(nhFile);
                osw = new OutputStreamWriter(fos, "UTF-8");

                osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

                // write out the copyright details
                writeCopyright(osw);

                StringBuffer beginTag;
                // One level deeper than the root tag, used to put each schema attribute on its own
                // line.
                tabs = indent(indent + 1);
                beginTag = new StringBuffer();

                // Two header forms. Without schema values the file gets a DOCTYPE whose path leads
                // back to the top-level directory, for example "../../taconfiguration.dtd" for a
                // file two directories below it. With schema values there is no DOCTYPE and the
                // root tag carries the xmlns, xmlns:xsi and xsi:schemaLocation attributes that are
                // set.
                if (!nhood.schemaValuesExist()) {
                    osw.write("<!DOCTYPE " + XMLTAG + " SYSTEM \""
                            + getdtdRelativeLocation(getConfiguration().getTlfDirectory(), nhFile)
                            + "taconfiguration" + ".dtd\">\n");
                    beginTag = new StringBuffer("<" + getXmlTag() + " version=\"" + version + "\">\n");
                } else {
                    final StringBuffer schemaValues = new StringBuffer();

                    if (nhood.getXmlns() != null) {
                        schemaValues.append("\n" + tabs + "xmlns=\"" + nhood.getXmlns() + "\"");
                    }
                    if (nhood.getXmlnsXsi() != null) {
                        schemaValues.append("\n" + tabs + "xmlns:xsi=\"" + nhood.getXmlnsXsi() + "\"");
                    }
                    if (nhood.getXsiSchemaLocation() != null) {
                        schemaValues.append("\n" + tabs + "xsi:schemaLocation=\""
                                + nhood.getXsiSchemaLocation() + "\"");
                    }
                    beginTag = new StringBuffer("<" + getXmlTag() + " version=\"" + version + "\""
                            + schemaValues + ">\n");
                }

                // output the element
                osw.write(indent(indent));
                osw.write(beginTag.toString());

                // The neighbourhood's elements are nested one level inside the root tag.
                elementsToXml(osw, nhood, indent + 1);

                final StringBuffer endTag = new StringBuffer("</" + getXmlTag() + ">\n");
                osw.write(indent(indent));
                osw.write(endTag.toString());
                osw.flush();
                osw.close();
            } catch (IOException ioe) {
                if (LOGGER.isEnabledFor(Level.INFO)) {
                    LOGGER.info(ioe);
                }
                throw new ConfigurationException(ioe.getLocalizedMessage());
            } catch (ConfigurationException ce) {
                if (LOGGER.isEnabledFor(Level.INFO)) {
                    LOGGER.info(ce);
                }
                throw new ConfigurationException(ce.getLocalizedMessage());
            }
        }
    }

    @Override
    public void toXml(final int indent) throws ConfigurationException {
        // now the whole configuration is walked and the xml dumped out
        // environments first next neighbourhoods and finally the entire list
        // of objects in each neighbourhood
        topLevelFileToXml(indent);
        // Order matters: the three writers must create every ".out" file before saveConfigFiles
        // renames the originals to ".bak"; a missing ".out" file makes the copy fallback in
        // moveFile throw.
        neighbourhoodsToXml(indent);
        classInformationsToXml(indent);
        // as a last step each file needs to be replaced with the original
        saveConfigFiles();
    }

    /**
     * Writes every class information of every partition to its own file, named by the file name
     * recorded when it was parsed plus ".out". These files get no DOCTYPE; schema attributes go on
     * the root tag instead.
     */
    private void classInformationsToXml(final int indent) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<classInformationsToXml(int indent = " + indent + ")");
        }

        final String tabs = indent(indent + 1);
        final List partitionClassInformationList = getConfiguration().getPartitionClassInformationList();
        List classInformations = null;
        ClassInformation classInformation = null;

        final IIdResolver resolver = getResolver();

        FileOutputStream fos;
        OutputStreamWriter osw;
        File file;
        StringBuffer schemaValues;

        // The outer loop walks partitions and the inner loop the class informations in each, in
        // list order.
        for (int j = 0; j < partitionClassInformationList.size(); j++) {
            classInformations = ((PartitionClassInformation) partitionClassInformationList.get(j))
                    .getClassInformations();

            for (int i = 0; i < classInformations.size(); i++) {
                classInformation = (ClassInformation) classInformations.get(i);

                try {
                    // The stored file name is used as a path; when it is relative, java.io.File
                    // resolves it against the working directory.
                    file = new File(classInformation.getFileName() + ".out");
                    fos = new FileOutputStream(file);
                    osw = new OutputStreamWriter(fos, "UTF-8");

                    osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

                    // write out the copyright details
                    writeCopyright(osw);

                    // Write out the xml schema information
                    getConfiguration();
                    schemaValues = new StringBuffer("");
                    if (classInformation.getXmlns() != null) {
                        schemaValues.append("\n" + tabs + "xmlns=\"" + classInformation.getXmlns() + "\"");
                    }

                    if (classInformation.getXmlnsXsi() != null) {
                        schemaValues.append("\n" + tabs + "xmlns:xsi=\"" + classInformation.getXmlnsXsi()
                                + "\"");
                    }

                    // Only the presence of a stored schema location is checked here; the attribute
                    // written carries the constant value given in this line rather than the stored
                    // one.
                    if (classInformation.getXsiSchemaLocation() != null) {
                        schemaValues.append("\n" + tabs + "xsi:schemaLocation=\""
                                + "http://www.acme.example/XMLSchema/ta ../../../../../xmlschema/ta/Bo.xsd"
                                + "\"");
                    }

                    // This marker comment is written verbatim after the notice and before the root
                    // tag of each class information file.
                    osw.write("<!--\n" + "$$INCLUDE(XMLTemplate.cpp)\n" + "$$USE(XMLFILE)\n" + "-->\n");

                    // Unlike the neighbourhood writer, the root tag is written without leading
                    // indentation.
                    StringBuffer beginTag = new StringBuffer("<" + getXmlTag() + " version=\"" + version
                            + "\"" + schemaValues + ">\n");

                    // output the element
                    osw.write(beginTag.toString());

                    final XmlElement xmlbo = resolver
                            .createXmlElementFromConfigurationElement(classInformation);
                    // The class information element is written at the caller's indent rather than
                    // one level deeper.
                    xmlbo.toXml(osw, indent);

                    beginTag = new StringBuffer("</" + getXmlTag() + ">\n");
                    osw.write(beginTag.toString());
                    osw.flush();
                    osw.close();

                } catch (IOException ioe) {
                    // Failures are rewrapped with the message only, and the first failure stops
                    // all remaining class information files.
                    if (LOGGER.isEnabledFor(Level.INFO)) {
                        LOGGER.info(ioe);
                    }
                    throw new ConfigurationException(ioe.getLocalizedMessage());
                } catch (ConfigurationException ce) {
                    if (LOGGER.isEnabledFor(Level.INFO)) {
                        LOGGER.info(ce);
                    }
                    throw new ConfigurationException(ce.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * This method saves the configuration files by moving the existing config files to the same name with a .bak extension and moving
     * the new .out files to the names of the original config files.
     *
     * @throws ConfigurationException
     *             if there is no config environment or a file could not be moved
     */
    private void saveConfigFiles() throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>saveConfigFile()");
        }

        // Only the config environment's neighbourhoods are swapped; without an environment nothing
        // is moved and the method throws at the end.
        final Environment env = getConfiguration().getConfigEnvironment();

        if (env != null) {
            final List nhoods = env.getNeighbourhoods();
            Neighbourhood nhood = null;
            final List partitionClassInformationList = getConfiguration().getPartitionClassInformationList();
            List classInformations = null;
            ClassInformation classInformation = null;

            String nhLocation = null;

            final String topLevelConfigFile = getConfiguration().getTopLevelFile().getAbsolutePath();
            final String tlfDirectory = getConfiguration().getTlfDirectory().getAbsolutePath();

            try {
                // top level config file
                moveFile(topLevelConfigFile, topLevelConfigFile + ".bak");
                moveFile(topLevelConfigFile + ".out", topLevelConfigFile);

                // all the neighbourhoods - excluding those whose name ends with "extensions"
                String lcName;
                for (int i = 0; i < nhoods.size(); i++) {
                    nhood = (Neighbourhood) nhoods.get(i);
                    nhLocation = nhood.getLocation();

                    // Neighbourhoods whose name, lowercased, ends with "extensions" are not
                    // swapped; for example a neighbourhood named "PartitionExtensions" keeps its
                    // original file, and its ".out" file stays beside it.
                    lcName = nhood.getName().toLowerCase();
                    if (lcName.endsWith("extensions") == false) {
                        // create the new file name
                        final File nhFile = new File(tlfDirectory, nhLocation);
                        moveFile(nhFile.getAbsolutePath(), nhFile.getAbsolutePath() + ".bak");
                        moveFile(nhFile.getAbsolutePath() + ".out", nhFile.getAbsolutePath());
                    }
                }

                for (int i = 0; i < partitionClassInformationList.size(); i++) {
                    classInformations = ((PartitionClassInformation) partitionClassInformationList.get(i))
                            .getClassInformations();

                    for (int j = 0; j < classInformations.size(); j++) {
                        classInformation = (ClassInformation) classInformations.get(j);

                        // The stored file name is used as is, matching the path
                        // classInformationsToXml wrote the ".out" file to.
                        final String classInformationFileName = classInformation.getFileName();
                        moveFile(classInformationFileName, classInformationFileName + ".bak");
                        moveFile(classInformationFileName + ".out", classInformationFileName);
                    }
                }
            } catch (IOException ioe) {
                // Any failed move aborts the remaining moves; files already swapped stay swapped.
                final String extraInfo = ioe.getLocalizedMessage()
                        + ".  Extra info: Exception in save Config Files "
                        + "and XmlConfiguration = " + this;

                throw new ConfigurationException(extraInfo);
            }
        } else {
            final LocalizedMessage lm = new LocalizedMessage("CFG_ENV_DOESNT_EXIST");
            throw new ConfigurationException(lm);
        }
    }

    /**
     * Copies one byte per read call; the buffered streams keep the actual disk reads and writes in
     * larger blocks. The destination is opened before the source.
     */
    private void copyFile(final String srcName, final String destName) throws IOException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<copyFile(String scrName = " + srcName + ", String destName = " + destName + ")");
        }
        final OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(destName)));
        final InputStream in = new BufferedInputStream(new FileInputStream(new File(srcName)));
        for (int nextByte = in.read(); nextByte != -1; nextByte = in.read()) {
            out.write(nextByte);
        }
        out.close();
        in.close();
    }

    /**
     * Moves by rename, falling back to copy then delete when renameTo fails, as it can across file
     * systems. The target is deleted first, ignoring the result, so a rename onto an existing file
     * can succeed; if the source cannot be deleted after copying, the failure is only logged and
     * the source remains.
     */
    private void moveFile(final String oldName, final String newName) throws IOException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<moveFile(String oldName = " + oldName + ", String newName = " + newName + ")");
        }
        final File oldFile = new File(oldName);
        final File newFile = new File(newName);
        newFile.delete();
        if (!oldFile.renameTo(newFile)) {
            copyFile(oldName, newName);
            if (!oldFile.delete()) {
                if (LOGGER.isEnabledFor(Level.INFO)) {
                    final StringBuffer msg = new StringBuffer("Warning: could not delete: ");
                    msg.append(oldFile.getName());

                    LOGGER.info(msg.toString());
                }
                new FilePermission(oldName, "delete");
                if (!oldFile.delete()) {
                    // give up
                    if (LOGGER.isEnabledFor(Level.INFO)) {
                        LOGGER.info("Warning: delete failed again.");
                    }
                }
            }
        }
    }

    /**
     * Returns the root tag name; the writers above call it for every begin and end tag.
     */
    @Override
    public String getXmlTag() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getXmlTag(), return = " + XMLTAG);
        }
        return XMLTAG;
    }

    /**
     * Returns the configElement.
     *
     * @return Configuration
     */
    public Configuration getConfiguration() {
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("<<getConfiguration(), return = " + this.configElement);
        }
        return (Configuration) this.configElement;
    }

    /**
     * Must be called before a neighbourhood file's root start tag for its schema attributes to be
     * stored on that neighbourhood, and before any partitionclasses element in it closes.
     */
    public void setCurrentNeighbourhood(final Neighbourhood neighbourhood) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setCurrentNeighbourhood(Neighbourhood neighbourhood = " + neighbourhood + ")");
        }
        this.currentNeighbourhood = neighbourhood;
    }

    /**
     * This method writes an empty xml neighbourhood file.
     *
     * @param name
     *            name of the neighbourhood (only logged)
     * @param directory
     *            directory the location is relative to
     * @param location
     *            location of xml file
     * @throws ConfigurationException
     *             if the file could not be written
     */
    protected static void addXmltoNewNeighbourhood(final String name, final File directory,
            final String location) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>" + "addXmltoNeighbourhood(" + "String name=" + name
                    + ", " + "File directory=" + directory
                    + "String location=" + location + ")");
        }

        // Writes straight to the given location, not to a ".out" file, replacing any file already
        // there. The result holds a declaration, the notice, a DOCTYPE with the relative DTD path,
        // and an empty root element.
        try {
            // get the file... in the tlf directory

            final File nhFile = new File(directory, location);
            final FileOutputStream fos = new FileOutputStream(nhFile);
            final OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");

            osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

            // write out the copyright details
            writeCopyright(osw);

            // write out the xml start element
            osw.write("<!DOCTYPE " + XMLTAG + " SYSTEM \""
                    + getdtdRelativeLocation(directory, nhFile) + "taconfiguration" + ".dtd\">\n");
            osw.write("<" + XMLTAG + " version=\"" + version + "\">\n");
            osw.write("</" + XMLTAG + ">\n");
            osw.flush();
            osw.close();
        } catch (IOException ioe) {
            final String extraInfo = ioe.getLocalizedMessage() + ".  Extra info: Exception in "
                    + "add Xml to new neighbourhood in XmlConfiguration";

            throw new ConfigurationException(extraInfo);
        }
    }

    /**
     * This method works out the relative path to the dtd... basically it returns back paths and separators like ../../../ in order
     * to get to the top level directory.
     *
     * @param topDirectory
     * @param nhFile
     * @return the relative path to the top level directory, or the top level directory itself if no relative path is found
     * @throws IOException
     */
    private static String getdtdRelativeLocation(final File topDirectory, final File nhFile)
            throws IOException {
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug(">>getdtdRelativeLocation(File topDirectory=" + topDirectory + ", File nhFile="
                    + nhFile + ")");
        }
        // Canonical paths resolve "." and ".." segments and links, so the comparisons below work
        // on plain strings.
        final String topDir = topDirectory.getCanonicalPath();
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("topDir=" + topDir);
        }
        final File parentFile = nhFile.getParentFile();
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("parentFile=" + parentFile);
        }
        final String neighbourhoodDir = parentFile.getCanonicalPath();
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("neighbourhoodDir=" + neighbourhoodDir);
        }
        final String fileSeparator = File.separator;

        // if they are the same then the path is ""
        if (topDir.equals(neighbourhoodDir)) {
            // The file sits in the top-level directory itself, so the caller produces just
            // "taconfiguration.dtd".
            return "";
        } else if (topDir.charAt(0) == neighbourhoodDir.charAt(0)) {
            // if they start with the same drive letter then assume that they
            // have the same base directory

            final int topDirSize = topDir.length();
            final int neighbourhoodDirSize = neighbourhoodDir.length();
            // A longer top directory means the file's directory is an ancestor of it: the rest of
            // the top path plus a separator is returned. Example: top "/a/b/c", file directory
            // "/a" gives "b/c/".
            if (topDirSize > neighbourhoodDirSize) {
                // the topDir must be within the neighbourhoodDir
                if (topDir.startsWith(neighbourhoodDir)) {
                    final int endIndex = neighbourhoodDirSize + fileSeparator.length();
                    final String relativePath = topDir.substring(endIndex) + fileSeparator;

                    return relativePath;
                } else {
                    return topDir;
                }
            } else if (topDirSize < neighbourhoodDirSize) {
                // A longer file directory under the top directory gives one ".." per extra level.
                // Example: top "/cfg", file directory "/cfg/x/y" leaves "x/y", two tokens, so
                // "../../" is returned.
                if (neighbourhoodDir.startsWith(topDir)) {
                    // the neighbourhood directory starts with the topDir

                    // start pos of the subdir
                    final int endIndex = topDirSize + fileSeparator.length();
                    final String subDirPath = neighbourhoodDir.substring(endIndex);
                    final StringTokenizer tokenizer = new StringTokenizer(subDirPath, fileSeparator, false);
                    final StringBuffer relativePath = new StringBuffer();
                    while (tokenizer.hasMoreTokens()) {
                        tokenizer.nextToken();
                        relativePath.append("..").append(fileSeparator);
                    }

                    return relativePath.toString();
                } else {
                    return topDir;
                }
            } else {
                // Equal lengths with different paths are unrelated directories, so the canonical
                // top directory is returned.
                return topDir;
            }
        } else {
            return topDir;
        }
    }

    /**
     * This method writes out a copyright message as an XML comment.
     *
     * @param osw
     *            output
     */
    private static void writeCopyright(final OutputStreamWriter osw) throws IOException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<writeCopyright(OutputStreamWriter osw = " + osw + ")");
        }
        osw.write("<!--\n");
        osw.write("    Acme Software Ltd\n");
        osw.write("    Acme Tower\n");
        osw.write("    1 Sample Road\n");
        osw.write("    Springfield\n");
        osw.write("    Exampleland\n" + "\n");
        osw.write("    (c) Copyright Acme Software Ltd.\n");
        osw.write("    ALL RIGHTS RESERVED" + "\n" + "\n");
        osw.write("    The software and information contained herein are proprietary to, and comprise valuable\n");
        osw.write("    trade secrets of, Acme Software Ltd, which intends to preserve as trade secrets such\n");
        osw
                .write("    software and information. This software should only be furnished subject to a written\n");
        osw
                .write("    license agreement and may only be used, copied, transmitted, and stored in accordance\n");
        osw.write("    with the terms of such license and with the inclusion of the above copyright notice.\n");
        osw
                .write("    If there is no written License Agreement between you and Acme Software Ltd, then you\n");
        osw
                .write("    have received this software in error and should be returned to Acme Software Ltd or\n");
        osw
                .write("    destroyed immediately, and you should also notify Acme Software Ltd. This software and\n");
        osw
                .write("    information or any other copies thereof may not be provided or otherwise made available\n");
        osw
                .write("    to any person who is not authorized to receive it pursuant to a written license Agreement\n");
        osw.write("    executed with Acme Software Ltd.\n");
        osw.write("-->\n");
    }

    /**
     * Resets the three buffered schema attributes; endElement calls it after copying them onto a
     * class information.
     */
    public void clearSchemaValues() {
        this.tmpXmlns = null;
        this.tmpXmlnsXsi = null;
        this.tmpXsiSchemaLocation = null;
    }

    /**
     * Appends this handler's own fields after the base class output, one per line using the
     * platform line separator; endElement and saveConfigFiles put this text into their exception
     * messages.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer(super.toString());
        final String sep = System.getProperty("line.separator");

        sb.append("XMLTAG = " + XMLTAG + sep);
        sb.append("version = " + version + sep);
        sb.append("currentNeighbourhood = " + this.currentNeighbourhood + sep);
        sb.append("tmpXmlns = " + this.tmpXmlns + sep);
        sb.append("tmpXmlnsXsi = " + this.tmpXmlnsXsi + sep);
        sb.append("tmpXsiSchemaLocation = " + this.tmpXsiSchemaLocation + sep);

        return sb.toString();
    }

}
