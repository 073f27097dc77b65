package com.brivelio.ta.configuration.utils;

import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * A property reader for reading application properties.
 * 
 */
public class ApplicationPropertyReader extends PropertyReader {

    private static final Logger LOGGER = Logger
            .getLogger(LogUtils.loggerName(ApplicationPropertyReader.class.getName()));

    /**
     * Null means calls use the current application's configuration rather than a named
     * application.
     */
    private String applicationName = null;

    /**
     * Created eagerly at class load with a null application name, and shared by every caller of
     * getReader.
     */
    private static ApplicationPropertyReader DefaultApplicationPropertyReader = new ApplicationPropertyReader();

    /**
     * Ctor.
     * @param applicationName name of application to issue getProperty commands on.
     */
    public ApplicationPropertyReader(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * Default Ctor.  Use this if the application getProperty commands you
     * wish to use should be for the current application.
     */
    public ApplicationPropertyReader() {
    }

    /**
     * Static property reader that can be used as a convenience method
     * when reading application properties for the current application.
     * @return the default application property reader that will read
     * properties for the current application.
     */
    public static ApplicationPropertyReader getReader() {
        return DefaultApplicationPropertyReader;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object getProperty(String categoryName, String propertyName)
        throws ConfigurationException, ServiceException, TaException {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(
                ">>getProperty(String categoryName="
                    + categoryName
                    + ", String propertyName="
                    + propertyName
                    + ")");
        Object ret = null;
        // The two-argument lookup is used when no application name was given.
        if (applicationName != null) {
            ret =
                getConfiguration().getApplicationProperty(
                    applicationName,
                    categoryName,
                    propertyName);
        } else {
            ret =
                getConfiguration().getApplicationProperty(
                    categoryName,
                    propertyName);
        }
        if (LOGGER.isInfoEnabled())
            LOGGER.info("<<getProperty(), return=" + ret + ")");
        return ret;
    }
    
    /**
     * Get a list of all the properties in a category.
     * @param category category to get properties for.
     * @return list of all property names in category
     * @throws ConfigurationException if the properties can not be read
     * @throws TaException if an error occurs
     */
    public Object[] getProperties(String category)
        throws ConfigurationException, TaException {
        // The result of the lookup is returned as given, whether null or empty.
        Object[] ret = null;
        if (applicationName != null) {
            ret =
                getConfiguration().getApplicationProperties(
                    applicationName,
                    category);
        } else {
            ret =
                getConfiguration().getApplicationProperties(
                    category);
        }
        return ret;
    }
    
    /**
     * Get the list of categories available in the current set of
     * properties.
     * @return list of category names
     * @throws ConfigurationException if the categories can not be read
     * @throws TaException if an error occurs
     */
    public String[] getApplicationCategories()
        throws ConfigurationException, TaException {
        String[] categories = null;
        if (applicationName != null) {
            categories = getConfiguration().getApplicationCategories(applicationName);
        }
        else {
            categories = getConfiguration().getApplicationCategories();
        }
        return categories;
    }

    /**
     * Utility method for parsing out class names from a set of properties.<br>
     * This method is used when you have a set of property names that correspond
     * to class names.  This method will validate the class names by creating an
     * instance of each and then provide back a map of arrays of class names.<br>
     * This map will be indexed based on property names.<br>
     * Notes:
     * <ul>
     * <li>If a class can not be found or instantiated an exception is raised.</li>
     * <li>If only one value is present for the property a fixed length array is
     * created.  If there is more than one value the string is parsed and
     * a fixed length array is created.</li>
     * </ul>
     * 
     * <pre>
     * Usage:
     * 
     * // i wish to obtain the mq connectors for this application
     * String connectorCategory = "MQConnector";
     * Class connectorBaseClass = MQConnection.class;
     * Map connectorMap = new HashMap();
     * 
     * // parse out the connector classes that i may require
     * ApplicationPropertyReader.parseOutClasses(
     *     connectorCategory,
     *     connectorBaseClass,
     *     connectorMap);
     * 
     * // now i can walk through this collection
     * Iterator connectorKeys = connectorMap.keySet().iterator();
     * while (connectorKeys.hasNext()) {
     *     String key = (String) connectorKeys.next();
     *     String[] connectorClassNames = (String[]) connectorMap.get(key);
     * 
     *     // assumption for the use case is that the first appropriate class (ie that matches key)
     *     // is used to connect with.
     *     Object connector = Class.forName(connectorClassNames[0]).newInstance()
     * 
     *     // do something with the created object
     *     
     * }
     * </pre>
     * 
     * @param category name of category in which to parse out all the properties
     * that contain class names.
     * @param keyClass key class for the classes in this category; it is only
     * logged.
     * @param classMap a place to put the parsed class names, keyed by property
     * name.
     * Each property string can contain a comma delimited list of classes.  If it
     * contains a class that can not be found an exception will be raised.
     * 
     * @throws TaException if one of the properties fails the
     * test.
     */
    public static void parseOutClasses(
        String category,
        Class keyClass,
        Map classMap)
        throws TaException {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(
                ">>parseOutClasses(category="
                    + category
                    + ", keyClass="
                    + keyClass
                    + ")");

        // obtain all the property names held in the category
        ApplicationPropertyReader reader = getReader();
        // Property names come from the current application's reader, not a named one, and each is
        // cast to String below.
        Object[] classClassIds = reader.getProperties(category);
        for (int j = 0; j < classClassIds.length; j++) {
            String classId = (String) classClassIds[j];

            // determine the list of class names that may be used
            String classString = reader.getString(category, classId);
            List classNamesAsList = new ArrayList();
            // indexOf > 0 means a comma as the very first character is not treated as a list, so
            // ",a" is kept as a single name ",a" and then fails to load.
            if (classString.indexOf(',') > 0) {
                // StringTokenizer skips empty tokens, so "a,,b" gives ["a", "b"]; tokens are
                // trimmed, so "a , b" gives ["a", "b"].
                StringTokenizer st = new StringTokenizer(classString, ",");
                while (st.hasMoreTokens()) {
                    String classToken = st.nextToken().trim();
                    classNamesAsList.add(classToken);
                }
            } else {
                // A single name is trimmed; an empty or blank string gives [""], which fails to
                // load below.
                classNamesAsList.add(classString.trim());
            }
            String[] classNamesAsArray = new String[classNamesAsList.size()];
            classNamesAsList.toArray(classNamesAsArray);

            // walk through each of the classes that are linked to
            // this class ident and ensure that it can be found and
            // instantiated
            String classNames[] = classNamesAsArray;

            for (int i = 0, cnl = classNames.length; i < cnl; i++) {
                String cname = classNames[i];
                try {
                    // Each class is loaded and a throwaway instance created to prove it can be
                    // used; it needs an accessible no-argument constructor, and its constructor
                    // side effects do occur.
                    Class.forName(cname).newInstance();
                } catch (Exception e) {
                    // The first failing class aborts the whole call; entries already put for
                    // earlier properties stay in classMap.
                    LocalizedMessage lm =
                        new LocalizedMessage("CLASS_NOT_FOUND", cname);
                    throw new TaException(e, lm);
                }
            } // for all classes
            
            // store the class names against the class id
            classMap.put(classId, classNamesAsArray);
        }
        if (LOGGER.isInfoEnabled())
            LOGGER.info(
                "<<parseOutClasses(), return="
                    + LogUtils.mapToStringBuffer(classMap).toString()
                    + ")");
    }
}
