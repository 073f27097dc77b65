package com.brivelio.ta.amazon.s3;

import java.util.Properties;

/**
 * Properties that hold secrets: toString lists the keys only, so the values never reach a log.
 */
public class SecureProperties extends Properties {

    private static final long serialVersionUID = -3561190542826717373L;

    public SecureProperties() {
        super();
    }

    /**
     * Sets a property under its plain key, which applies whatever prefix the properties are later
     * applied with (see SecureS3PropertiesHelper.override).
     */
    public void setCommonProperty(String key, String value) {
        setProperty(key, value);
    }

    @Override
    public synchronized String toString() {
        return getClass().getSimpleName() + keySet();
    }
}
