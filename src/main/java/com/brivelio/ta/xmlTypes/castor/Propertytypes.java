package com.brivelio.ta.xmlTypes.castor;

import org.exolab.castor.xml.ValidationException;

/**
 * A configuration property: its name, description and a value of one of the types of
 * PropertytypesChoice, whose elements stand directly inside the Property element.
 */
public class Propertytypes {
    private String name;
    private String description;
    private PropertytypesChoice propertytypesChoice;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public PropertytypesChoice getPropertytypesChoice() { return propertytypesChoice; }
    public void setPropertytypesChoice(PropertytypesChoice choice) { this.propertytypesChoice = choice; }

    /**
     * Checks the schema rules a property must keep: a name, and at most one value.
     */
    public void validate() throws ValidationException {
        // Checked first, so the second message always has a name to show.
        if (name == null) {
            throw new ValidationException("A Property needs a name");
        }
        // A null choice passes, so a property with no value is valid. Only two or more set values
        // fail.
        if (propertytypesChoice != null && propertytypesChoice.valueCount() > 1) {
            throw new ValidationException("Property " + name + " holds more than one value");
        }
    }
}
