package com.brivelio.ta.xmlTypes.castor;

import java.util.ArrayList;
import java.util.List;

/**
 * A named configuration category (ApplicationCategory element) holding its properties.
 */
public class Category {
    private String name;
    /**
     * Keeps insertion order and allows duplicates. getProperty copies into a new array each call,
     * so changing that array leaves the category unchanged.
     */
    private final List<Propertytypes> property = new ArrayList<Propertytypes>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public Propertytypes[] getProperty() { return property.toArray(new Propertytypes[0]); }
    public int getPropertyCount() { return property.size(); }
    public void addProperty(Propertytypes value) { property.add(value); }

    /** Removes this very instance (not an equal one); false if it is not in the category. */
    public boolean removeProperty(Propertytypes value) {
        for (int i = 0; i < property.size(); i++) {
            // Compares by reference, so an equal but distinct property is not removed. Only the
            // first match goes, and later duplicates stay.
            if (property.get(i) == value) {
                property.remove(i);
                return true;
            }
        }
        return false;
    }
}
