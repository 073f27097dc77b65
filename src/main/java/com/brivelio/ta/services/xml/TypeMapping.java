package com.brivelio.ta.services.xml;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Configuration;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.services.xml.marshall.EnumMarshaller;
import com.brivelio.ta.services.xml.marshall.MoneyMarshaller;
import com.brivelio.ta.util.LogUtils;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ClassDescriptorResolver;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.util.ClassDescriptorResolverImpl;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Converts objects to and from XML with Castor. Descriptor resolvers, unmarshallers and SAX
 * readers are kept in static maps keyed by thread name, so every instance in the same thread
 * shares them.
 */
public class TypeMapping {

    private static final String NEW_LINE_CHARACTERS_IN_XML = "NewLineCharactersInXML";

    private static final String PRESERVE_NEW_LINE_CHARACTERS_IN_XML = "PreserveNewLineCharactersInXML";

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(TypeMapping.class.getName()));

    String parserClass = "org.apache.xerces.parsers.SAXParser";

    /**
     * Plain HashMaps shared by all threads; entries are added per thread name and never removed.
     */
    private static HashMap castorCDRs = new HashMap();
    private static HashMap castorUnmarshaller = new HashMap();
    private static HashMap cachedXMLReaders = new HashMap();

    private static final String DESCRIPTOR = "Descriptor";

    //cache the MoneyMarshaller for this instance
    private MoneyMarshaller monMarshaller;

    //cache the ENUMMarshaller for this instance
    private EnumMarshaller enumMarshaller;

    private static final int NUMBER_OF_CHARACTERS_TO_OID = 8;

    private static final String EMPTY_STRING = "";

    private static final String COLON = ":";

    /**
     * Regular expression matching an opening ta:oid element followed by two letters, a colon,
     * digits and a colon.
     */
    private static final String OID_XML_PATTERN = "\\<ta:oid\\>[PT][EL]:[0-9]*:";

    /**
     * This method will return the
     * same MoneyMarshaller for this instance, creating it on first use.
     *
     * @return MoneyMarshaller
     */
    public synchronized MoneyMarshaller getMoneyMarshaller() {
        if (null == monMarshaller) {
            monMarshaller = new MoneyMarshaller(this);
        }
        return monMarshaller;
    }

    /**
     * This method will return the
     * same ENUMMarshaller for this instance, creating it on first use.
     *
     * @return EnumMarshaller
     */
    public synchronized EnumMarshaller getEnumMarshaller() {
        if (null == enumMarshaller) {
            enumMarshaller = new EnumMarshaller(this);
        }
        return enumMarshaller;
    }

    /**
     * Marshals obj as an XML fragment with no document declaration. The ta prefix is bound to the
     * namespace. A null rootElm throws NullPointerException; an empty one keeps Castor's default
     * root element name.
     */
    public String convertToXML(final Object obj, final String rootElm) throws Exception {
        CharArrayWriter caw = new CharArrayWriter();
        Marshaller mar = new Marshaller(caw);

        mar.setMarshalAsDocument(false);

        if (!rootElm.equals("")) {
            mar.setRootElement(rootElm);
        }
        mar.setNamespaceMapping("ta", "http://www.brivelio.com/XMLSchema/ta");

        ClassDescriptorResolver castorCDR = getClassDescriptorResolver();
        mar.setResolver(castorCDR);
        mar.marshal(obj);

        String xml = caw.toString();
        if (logger.isInfoEnabled()) {
            logger
                    .info("<<convertToXML(Object obj=" + obj + ",String rootElm=" + rootElm + "), return=" + xml);
        }
        return xml;
    }

    public Object convertFromXml(final String xml, final Class cls) throws Exception {
        if (logger.isInfoEnabled()) {
            logger.info(">>convertFromXml(String xml=" + xml + ",Class cls=" + cls + ")");
        }
        // Defaults to the non-configuration path, so extra attributes and elements are ignored.
        return convertFromXml(new InputSource(new CharArrayReader(xml.toCharArray())), cls, false);
    }

    /**
     * Unmarshals the xml string into an object of the given class.
     * When called from a configuration operation, extra attributes and elements are not
     * ignored and whitespace is not preserved; otherwise extra attributes and elements are
     * ignored and whitespace preservation follows the application configuration.
     *
     * @param xml
     *            The xml string.
     * @param cls
     *            The class of object need to be unmarshalled.
     * @param calledFromConfigOperation
     *            True : If the method is used for Configuration save and get from the Application.
     *            False : If the method is used for other purposes.
     * @return Object
     * @throws Exception
     */
    public Object convertFromXml(final String xml, final Class cls, boolean calledFromConfigOperation) throws Exception {
        if (logger.isInfoEnabled()) {
            logger.info(">>convertFromXml(String xml=" + xml + ",Class cls=" + cls + ")");
        }
        return convertFromXml(new InputSource(new CharArrayReader(xml.toCharArray())), cls, calledFromConfigOperation);
    }

    /**
     * Same as the three-argument form with calledFromConfigOperation set to false.
     */
    public Object convertFromXml(final InputSource xmlSource, final Class cls) throws Exception {
        return convertFromXml(xmlSource, cls, false);
    }


    /**
     * Unmarshals the XML read from the InputSource into an object of the given class.
     * When called from a configuration operation, extra attributes and elements are not
     * ignored and whitespace is not preserved; otherwise extra attributes and elements are
     * ignored and whitespace preservation follows the application configuration.
     *
     * @param xmlSource
     *            The InputSource which wraps the XML file.
     * @param cls
     *            The class of object need to be unmarshalled.
     * @param calledFromConfigOperation
     *            True : If the method is used for Configuration save and get from the Application.
     *            False : If the method is used for other purposes.
     * @return Object
     * @throws Exception
     */
    public Object convertFromXml(final InputSource xmlSource, final Class cls, boolean calledFromConfigOperation)
            throws Exception {

        boolean preserveWhiteSpace;
        String threadName = Thread.currentThread().getName();

        // A new Unmarshaller is built on every call; the one stored in castorUnmarshaller is only
        // written, never read back here.
        Unmarshaller unmar = new Unmarshaller(cls);
        ClassDescriptorResolver castorCDR = getClassDescriptorResolver();

        unmar.setIgnoreExtraAttributes(true);
        unmar.setIgnoreExtraElements(true);

        // Outside configuration operations whitespace is preserved unless the application category
        // sets the property.
        preserveWhiteSpace = true;

        if (calledFromConfigOperation) {
            preserveWhiteSpace = false;

            unmar.setIgnoreExtraAttributes(false);
            unmar.setIgnoreExtraElements(false);
        } else {
            Configuration appConfig = Config.getInstance();
            Category category = appConfig.getApplicationCategory(NEW_LINE_CHARACTERS_IN_XML);

            // Both the category and the property must exist before getBoolean is called, otherwise
            // the default of true stands.
            if (category != null && category.getProperty(PRESERVE_NEW_LINE_CHARACTERS_IN_XML) != null) {
                preserveWhiteSpace = appConfig.getApplicationCategory(NEW_LINE_CHARACTERS_IN_XML)
                        .getProperty(PRESERVE_NEW_LINE_CHARACTERS_IN_XML).getBoolean();
            }
        }

        unmar.setWhitespacePreserve(preserveWhiteSpace);
        unmar.setResolver(castorCDR);
        // Later calls for the same class replace the stored entry.
        synchronized (castorUnmarshaller) {
            castorUnmarshaller.put(cls.getName(), unmar);
        }

        UnmarshalHandler handler = unmar.createHandler();
        // The reader is reused for later calls in the same thread name; only its content handler
        // changes per call.
        XMLReader cachedReader;
        synchronized (cachedXMLReaders) {
        cachedReader =  (XMLReader) cachedXMLReaders.get(threadName);
        if (cachedReader==null){
           cachedReader = XMLReaderFactory.createXMLReader(parserClass);
           // external entities and external DTDs are not resolved
           cachedReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
           cachedReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           cachedReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
           cachedXMLReaders.put(threadName,cachedReader);
        }
        }
        // The handler must be set before parsing so that the Castor handler receives the SAX
        // events that build the object.
        cachedReader.setContentHandler(handler);
        cachedReader.parse(xmlSource);

        // Returns whatever the handler built; a parse error is thrown before this line.
        Object returnObj = handler.getObject();

        if (logger.isInfoEnabled()) {
            logger.info("<<convertFromXml(String xml=" + xmlSource.toString() + ",Class cls=" + cls + "), return="
                    + returnObj);
        }

        return returnObj;

    }

    /**
     * Only enumFullId is used; the owner, attribute name and extension flag have no effect on the
     * result.
     */
    public TaEnum getEnumForUnpack(final TaBusinessEntity ownerBO, final String enumAttributeName, final long enumFullId,
            final boolean extension) {

        return Factory.createEnumFullId(enumFullId);

    }

    //cache the ClassDescriptorResolver for each thread
    private ClassDescriptorResolver getClassDescriptorResolver() {
        String threadName = Thread.currentThread().getName();
        synchronized (castorCDRs) {
        Object o = (ClassDescriptorResolver) castorCDRs.get(threadName);
        if (o == null) {
            o = new ClassDescriptorResolverImpl();
            castorCDRs.put(threadName, o);
        }
        return (ClassDescriptorResolver) o;
        }
    }
}
