package com.brivelio.ta.persistence.xml.xstream;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.persistence.xml.IXMLConverter;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.NullConverter;
import com.thoughtworks.xstream.io.xml.CompactWriter;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Singleton implementation of Converter/Marshaller interface built using 
 * xStream for the object to Xml formatting/unformatting.
 */
public class XStreamXMLConverter implements IXMLConverter 
{
    /** Application logger instance */
    private static final Logger LOGGER = Logger.getLogger(XStreamXMLConverter.class);

    /** Category entry used to load property settings via the ConfigurationManager */
    private static final String  APPLICATION_CATEGORY_XML_STORABLE = "XMLStorable";

    /** Property entry used to read application property to indicate whether XStream 
     *  business object annotations should be processed on application start up. If
     *  xStream is unable to process the annotations of a class a message will be logged. */
    private static final String  PROPERTY_PROCESS_XSTREAM_ANNOTATIONS_ON_STARTUP =
                                         "ProcessXStreamAnnotationsOnStartup";

    /** Property entry used to read application property to indicate whether
     * additional unmapped field values should be logged along with the XStream 
     * unmapped field names that were dropped from the Xml notational form.
     */
    private static final String  PROPERTY_LOG_UNMAPPED_FIELD_VALUES =
                                         "logUnmappedFieldValues";

    /** Instance data members */
    protected static XStreamXMLConverter instance = null;
    /**
     * Configured once in the constructor and shared by every caller of the singleton.
     */
    protected XStream xStream;
    protected boolean logUnmappedFieldValues = true;

    /** Thread safe set of unmapped field names - used to log details
     *  on unsuccessful object <-> Xml marshalling. */
    @SuppressWarnings("unchecked")
    protected static final ThreadLocal<ArrayList<String>> threadSafeUnmappedFields =
        new ThreadLocal<ArrayList<String>>() {
        @Override
        protected ArrayList<String> initialValue() {
            // Each thread gets its own list, so concurrent unmarshal calls do not mix their
            // unmapped field reports.
            return new ArrayList<String>();
        }
    };

    /**
     * Returns the singleton instance of this class.
     * @return converter instance
     */
    public static XStreamXMLConverter getInstance()
    {
        // The check is not synchronized; two threads calling first at the same time may each build
        // an instance.
        if (instance == null) {
            instance = new XStreamXMLConverter();
        }
        return instance;
    }

    /**
     * Hidden Constructor - enforces singleton pattern
     */
    protected XStreamXMLConverter()
    {
        xStream = new XStream() {
            protected MapperWrapper wrapMapper( MapperWrapper next )
            {
                return new MapperWrapper(next) {
                    public boolean shouldSerializeMember( Class definedIn, String fieldName ) 
                    {
                        boolean fieldExists = false;
                        // Object.class means XStream found an element it cannot tie to a declared
                        // field; it is kept only if the name resolves to a class.
                        if (definedIn == Object.class) {
                            try {
                                fieldExists = realClass(fieldName) != null;
                            } catch (Exception cnfe) {
                                fieldExists = false;
                            }
                        } else {
                            fieldExists = super.shouldSerializeMember(definedIn, fieldName);
                        }
                        String fullyQualfiedFieldName = definedIn.getName() + "." + fieldName;
                        // Unknown members are recorded and then skipped by returning false, so
                        // unmarshalling continues instead of failing on unknown elements.
                        if (!fieldExists) {
                            // Record the field that cannot be mapped so that it can be
                            // reported once unmarshalling has finished.
                            ArrayList<String> unmappedFields = threadSafeUnmappedFields.get();
                            unmappedFields.add(fullyQualfiedFieldName);
                        }
                        return fieldExists;
                    }
                };
            }
        };

        // Restrict the types XStream may instantiate to the standard Java types and
        // the application's own classes.
        XStream.setupDefaultSecurity(xStream);
        // Widens the default security allow-list to every class under com.brivelio; removing it
        // would make XStream refuse to build application types.
        xStream.allowTypesByWildcard(new String[] { "com.brivelio.**" });

        // Register XStream converters to support required serialization capabilities.
        xStream.registerConverter(new NullConverter(), XStream.PRIORITY_VERY_HIGH);
        // Registered with the default priority, so they are consulted ahead of XStream's built-in
        // reflection converter for their types.
        xStream.registerConverter(new XStreamDateTimeConverter(DateTime.getLongFormatterWithMillisecs()));
        xStream.registerConverter(new XStreamDateOnlyConverter(DateOnly.getShortDateFormatter()));
        xStream.registerConverter(new XStreamTaEnumConverter());
        xStream.registerConverter(new XStreamBusinessEntityConverter());

        // Load any application properties defined for this converter
        IConfigurationManager configManager = 
            Ta.getInstance().getApplication().getConfiguration();

        // Process the XStream annotations of the scanned classes only if the
        // property is set.
        String processXStreamAnnotationsProp = 
            configManager.getApplicationProperty(APPLICATION_CATEGORY_XML_STORABLE,
                                                 PROPERTY_PROCESS_XSTREAM_ANNOTATIONS_ON_STARTUP);
        // Only the exact text "true" (case ignored) enables scanning; any other value or absence
        // skips it.
        if (processXStreamAnnotationsProp != null && Boolean.valueOf(processXStreamAnnotationsProp)) {

            LOGGER.debug("XStream annotation processing of business objects");

            // process the annotations of each class scanned by the class resolver
            Map<Class<?>, Boolean> classesScanned = ClassResolver.getClassesScanned();
            for (Class<?> boClass : classesScanned.keySet()) {
                try {
                    xStream.processAnnotations(boClass);
                } catch (Exception | Error ex) {
                    LOGGER.warn("XStream failed to process business entity class ["
                            + boClass.getName() + "] to check for optional XStream annotations. - "
                            + (ex.getMessage() != null ? ex.getMessage() : ex.toString()));
                }
            }
        }

        String logUnmappedFieldValuesProp =
            configManager.getApplicationProperty(APPLICATION_CATEGORY_XML_STORABLE,
                                                 PROPERTY_LOG_UNMAPPED_FIELD_VALUES);
        if (logUnmappedFieldValuesProp != null) {
            // Without the property the default of true stays, so the full XML is logged with lossy
            // unmarshalling warnings.
            logUnmappedFieldValues = Boolean.valueOf(logUnmappedFieldValuesProp);
        }
    }

    /**
     * Returns the XStream instance owned by the converter.
     * @return XStream instance
     */
    public XStream getXStream() {
        return xStream;
    }

    /**
     * Clears any per thread data used by this marshaller.
     */
    protected void resetThreadState()
    {
        ArrayList<String> unmappedFields = threadSafeUnmappedFields.get();
        // The list is reused per thread, so it must be cleared before each unmarshal or earlier
        // runs' fields would be reported again.
        unmappedFields.clear();
    }

    /**
     * {@inheritDoc}}
     */
    public List<String> getUnmappedFields()
    {
        // The live per-thread list is returned, so its contents change on the next unmarshal on
        // the same thread.
        return threadSafeUnmappedFields.get();
    }

    /**
     * {@inheritDoc}
     */
    public Object unmarshal( String marshalledObjectStr )
    {
        // Reset runs before the null check, so a null input also leaves an empty unmapped list.
        resetThreadState();

        if (marshalledObjectStr == null)
            return null;

        // Unmarshall XML to POJO and log any unmapped field names that were dropped.

        Object marshalledObject = xStream.fromXML(marshalledObjectStr);
        List<String> unmappedFields = getUnmappedFields();

        if (unmappedFields.size() > 0) {
            // A null result still gets a warning, labelled "<Unknown Class>".
            String className = marshalledObject != null ? marshalledObject.getClass().getName() : "<Unknown Class>";
            StringBuilder sb = new StringBuilder("Lossy unmarshalling of XML to Class [")
                .append(className).append("]\n");
            for (String fieldName : unmappedFields) {
                sb.append("\t - Unmapped field [").append(fieldName).append("] dropped\n");
            }
            // The full XML can be large and may hold field values, which is why this part is
            // switchable.
            if (logUnmappedFieldValues) {
                sb.append("\t - XML:\n\t").append(marshalledObjectStr);
            }
            LOGGER.warn(sb.toString());
        }

        return marshalledObject;
    }

    /**
     * {@inheritDoc}
     */
    public String marshall( Object objectToMarshall )
    {
        StringWriter sw = new StringWriter();
        // CompactWriter writes without indentation or line breaks, giving the shortest XML form.
        xStream.marshal(objectToMarshall, new CompactWriter(sw).underlyingWriter());
        return sw.toString();
    }
}
