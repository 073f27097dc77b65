package com.brivelio.ta.xmlTypes.castor;

/**
 * A model named by a model association (Model element).
 */
public class Model {
    /**
     * Null until set. Only the name is kept here.
     */
    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
