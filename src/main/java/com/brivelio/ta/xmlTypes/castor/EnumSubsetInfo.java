/*
 * A mutable bean describing one subset. Unset strings read as null and an unset editable flag
 * reads as false.
 */
package com.brivelio.ta.xmlTypes.castor;

/**
 * Name, description and editable flag of an enum subset.
 */
public class EnumSubsetInfo {
    private String name;
    private String description;
    /**
     * This is a primitive boolean, so "not editable" and "never set" look the same.
     */
    private boolean editable;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public boolean getEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }
}
