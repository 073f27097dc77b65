package com.brivelio.ta.amazon.s3;

import com.amazonaws.services.s3.AmazonS3URI;
import com.brivelio.ta.util.LogUtils;

import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Secure properties (passwords and the like) kept outside the config files, in the properties
 * files listed (comma separated) by the setting BRIVELIO_SECURE_PROPERTIES_URL; the locations are
 * read as for ConfigS3PropertiesHelper and later files win. A file may name a further file by
 * nested.default.uri, whose values it overrides, and by nested.override.uri, whose values override
 * its own. With the setting unset every method leaves the values it is given as they are.
 */
public final class SecureS3PropertiesHelper {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(SecureS3PropertiesHelper.class.getName()));

    static final String SECURE_PROPERTIES_URL_SETTING = "BRIVELIO_SECURE_PROPERTIES_URL";

    static final String NESTED_DEFAULT_URI = "nested.default.uri";

    static final String NESTED_OVERRIDE_URI = "nested.override.uri";

    private static SecureProperties secureProperties;

    private SecureS3PropertiesHelper() {
    }

    private static synchronized SecureProperties getSecureProperties() {
        if (secureProperties == null) {
            SecureProperties loaded = new SecureProperties();
            for (String location : AwsS3Helper.getLocations(SECURE_PROPERTIES_URL_SETTING)) {
                loaded.putAll(load(location));
            }
            secureProperties = loaded;
        }
        return secureProperties;
    }

    private static SecureProperties load(String location) {
        Properties own = AwsS3Helper.readProperties(location);
        SecureProperties result = new SecureProperties();
        String defaults = (String) own.remove(NESTED_DEFAULT_URI);
        String overrides = (String) own.remove(NESTED_OVERRIDE_URI);
        if (defaults != null) {
            result.putAll(load(defaults.trim()));
        }
        result.putAll(own);
        if (overrides != null) {
            result.putAll(load(overrides.trim()));
        }
        return result;
    }

    public static Properties override(Properties properties) {
        return override(properties, null);
    }

    /**
     * Returns the properties with the secure ones put over them: first the secure keys as they
     * stand, then those starting with the prefix, with the prefix cut off (so ta.db.password
     * overrides db.password for prefix "ta."). The result hides its values from toString.
     *
     * @throws IllegalStateException naming the location of a file that cannot be read
     */
    public static Properties override(Properties properties, String prefix) {
        SecureProperties secure = getSecureProperties();
        if (secure.isEmpty()) {
            return properties;
        }
        SecureProperties result = new SecureProperties();
        result.putAll(properties);
        result.putAll(secure);
        if (prefix != null && prefix.length() > 0) {
            for (Map.Entry<Object, Object> entry : secure.entrySet()) {
                String key = (String) entry.getKey();
                if (key.startsWith(prefix)) {
                    result.remove(key);
                    result.put(key.substring(prefix.length()), entry.getValue());
                }
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Secure properties applied: " + result);
        }
        return result;
    }

    /**
     * @return the secure value of the key if there is one, else the value given
     */
    public static String propertyOverride(String key, String value) {
        String secure = getSecureProperties().getProperty(key);
        return secure != null ? secure : value;
    }

    /**
     * @return the value given if not null, else the secure value of the key
     */
    public static String propertyDefault(String key, String value) {
        return value != null ? value : getSecureProperties().getProperty(key);
    }

    public static void setSecureProperties(AmazonS3URI s3URI, Properties properties) {
        AwsS3Helper.writeProperties(s3URI, properties, true);
    }

    public static SecureProperties getSecureProperties(AmazonS3URI s3URI) {
        SecureProperties properties = new SecureProperties();
        properties.putAll(AwsS3Helper.readProperties(s3URI.getURI().toString()));
        return properties;
    }

    public static synchronized void cleanup() {
        secureProperties = null;
    }
}
