package com.brivelio.ta.amazon.s3;

/**
 * One externalised config property: the category and property it sets and the value, as read
 * from a key "Category.Property" (see ConfigS3PropertiesHelper).
 */
public class ConfigProperty {

    private final String category;

    private final String property;

    private final String value;

    public ConfigProperty(String category, String property, String value) {
        this.category = category;
        this.property = property;
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public String getProperty() {
        return property;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return category + "." + property;
    }
}
