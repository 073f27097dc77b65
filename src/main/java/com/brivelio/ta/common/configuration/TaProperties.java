/*
 * Holds a single process-wide key/value map of configuration, seeded from the JVM system
 * properties when the class is loaded. Callers reach it through getInstance, read single values
 * with an optional fallback, take the whole map as a read-only view, and add or overwrite entries
 * one at a time or in bulk. A later write replaces the earlier value for the same key.
 */
package com.brivelio.ta.common.configuration;

import com.brivelio.ta.common.util.CommonLogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Class that holds configuration parameters as a map.
 */
public class TaProperties {
    private static final Logger LOGGER = Logger
        .getLogger(CommonLogUtils.loggerName(TaProperties.class.getName()));

    public static final String TA_ENV = "ta.env";

    public static final String TA_HOME = "ta.home";
    public static final String GUICE_SCRIPT_HOME = "guice.script.home";
    public static final String TA_CONFIGURATION = "configuration";

    private static TaProperties instance = new TaProperties();

    /**
     * Will make Relationships to separate Writing objects and Reading objects
     * (CQRS) and place holders not merged, this will use objects for WriteRepos
     * when available.
     */
    public static final String TA_DontMergeROSurrogateRels =
        "ta.DontMergeROSurrogateRels";

    public synchronized static TaProperties getInstance() {
        return instance;
    }

    private TaProperties() {
    }

    private Map<Object, Object> propertyMap = new HashMap<Object, Object>();

    static {
        // This runs after instance is assigned above, because static initializers execute in
        // textual order. Placed earlier, it would hand initProperties a null instance.
        initProperties();
    }

    public String getProperty(String key) {
        LOGGER.info(">> getProperty(String key=" + key + ")");

        return (String) propertyMap.get(key);
    }

    public Map<Object, Object> getProperties() {
        // This is a read-only view, not a copy, so later setProperty calls show through it.
        return Collections.unmodifiableMap(propertyMap);
    }

    public String getProperty(String key, String defaultValue) {
        LOGGER.info(">> getProperty(String key=" + key
            + ",String defaultValue=" + defaultValue + ")");

        String returnValue = (String) propertyMap.get(key);
        if (returnValue == null) {
            // An absent key and a key stored with a null value both yield the default.
            returnValue = defaultValue;
        }
        return returnValue;
    }

    public void setProperty(String key, String value) {
        LOGGER.info(">> setProperty(String key=" + key + ",String value="
            + value + ")");

        propertyMap.put(key, value);
    }

    public void setProperties(Map map) {
        LOGGER.info(">> setProperties(Map= " + map.toString() + ")");
        // Keys already present take the values from map.
        propertyMap.putAll(map);
    }

    private static void initProperties() {
        // start from the JVM system properties
        Properties defaultProperties = System.getProperties();
        instance.setProperties(defaultProperties);
    }
}
