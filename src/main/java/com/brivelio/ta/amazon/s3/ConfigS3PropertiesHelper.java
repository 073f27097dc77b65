package com.brivelio.ta.amazon.s3;

import com.amazonaws.services.s3.AmazonS3URI;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Config properties kept outside the config files, in the properties files listed (comma
 * separated) by the setting BRIVELIO_PROPERTIES_URL: s3:// or S3 https URLs, other http(s) URLs
 * (with basic authentication from BRIVELIO_CONFIG_PROPERTIES_ACCESS_KEY) or file: URIs. Later
 * files win. A key is "Category.Property"; a double-quoted part keeps its dots, as in
 * "Document.Management.System"."WebDAV_To_ThirdParty.DMS". With the setting unset there are none.
 */
public final class ConfigS3PropertiesHelper {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ConfigS3PropertiesHelper.class.getName()));

    static final String PROPERTIES_URL_SETTING = "BRIVELIO_PROPERTIES_URL";

    private static List<ConfigProperty> configProperties;

    private ConfigS3PropertiesHelper() {
    }

    /**
     * @param reload read the files again rather than return those read before
     * @throws IllegalStateException naming the location of a file that cannot be read
     */
    public static synchronized List<ConfigProperty> getConfigProperties(boolean reload) {
        if (configProperties == null || reload) {
            // merged by category and property, so a later file wins however the key is quoted
            Map<List<String>, ConfigProperty> merged = new LinkedHashMap<List<String>, ConfigProperty>();
            for (String location : AwsS3Helper.getLocations(PROPERTIES_URL_SETTING)) {
                for (Map.Entry<Object, Object> entry : AwsS3Helper.readProperties(location).entrySet()) {
                    ConfigProperty property = toConfigProperty((String) entry.getKey(), (String) entry.getValue());
                    if (property == null) {
                        LOGGER.warn("Ignoring external config property " + entry.getKey() + ": not of the form Category.Property");
                    }
                    else {
                        merged.put(Arrays.asList(property.getCategory(), property.getProperty()), property);
                    }
                }
            }
            configProperties = new ArrayList<ConfigProperty>(merged.values());
        }
        return configProperties;
    }

    public static void setConfigProperties(AmazonS3URI s3URI, Properties properties) {
        AwsS3Helper.writeProperties(s3URI, properties, false);
    }

    public static synchronized void cleanup() {
        configProperties = null;
    }

    /**
     * Splits the key at the first dot outside double quotes; quotes around either part are dropped.
     */
    private static ConfigProperty toConfigProperty(String key, String value) {
        boolean quoted = false;
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            }
            else if (c == '.' && !quoted) {
                String category = unquote(key.substring(0, i));
                String property = unquote(key.substring(i + 1));
                return category.length() == 0 || property.length() == 0 ? null
                        : new ConfigProperty(category, property, value);
            }
        }
        return null;
    }

    private static String unquote(String part) {
        if (part.length() >= 2 && part.startsWith("\"") && part.endsWith("\"")) {
            return part.substring(1, part.length() - 1);
        }
        return part;
    }
}
