package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class contains details of the category object
 *
 *
 */
class Category extends ConfigurationElement {
    /** Used to write logs. */
    private static final Logger LOGGER = Logger.getLogger(LogUtils
            .loggerName(Category.class.getName()));

    /** List (array) of properties. */
    private ArrayList properties;

    /** Describes level of privilege associated with this category.*/
    private int privilege;

    /**Creates a named category in the given neighbourhood.*/
    public Category(String name, Neighbourhood neighbourhood) {
        // The superclass takes the name and neighbourhood; the properties list is created
        // afterwards.
        super(name, neighbourhood);
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER
                    .debug("<<Category(String name = " + name
                            + ", Neighbourhood neighbourhood = "
                            + neighbourhood + ")");
        }

        properties = new ArrayList();
    }
    public Category() {
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("<<Category()");
        }

        properties = new ArrayList();
    }
    /**
	 * Clears properties list of a category.
	 * 
	 * @throws no exceptions.
	 */
    void clear() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<clear()");
        }

        properties.clear();
    }

    /**
     * Adds a property to the category.
     * Throws an exception if a property with that name already exists.
     *
     * @throws an exception if a property with that name already exists.
     */
    public void addProperty(Property property) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addProperty(Property property = " + property + ")");
        }

        // Property names are unique in a category; the lookup is by name, not by object identity.
        if (getProperty(property.getName()) == null) {
            // Properties keep their insertion order, which getPropertyNames and toString follow.
            properties.add(property);
        } else {
            String extraInfo = "Exception while trying to add property to category";
            Object[] args = new Object[3];
            args[0] = property.getName();
            args[1] = this.name;
            args[2] = extraInfo;

            LocalizedMessage lm = new LocalizedMessage(
                    "CFG_PROPERTY_ALREADY_IN_CATEGORY", args);

            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(lm.getMessage());
            }

            throw new ConfigurationException(lm);
        }
    }

    /**
     * Removes a property from the category.
     * Throws an exception if a property with that name does not  exist.
     *
     * @throws an exception if th property with that name does not  exist.
     */
    void removeProperty(Property property) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER
                    .info("<<removeProperty(Property property = " + property
                            + ")");
        }

        // The check is by name but the remove is by equals, so a different object with the same
        // name passes the check and stays in the list without an error.
        if (getProperty(property.getName()) != null) {
            properties.remove(property);
        } else {
            String extraInfo = "Exception while trying to remove property from category";
            Object[] args = new Object[3];
            args[0] = property.getName();
            args[1] = this.name;
            args[2] = extraInfo;

            LocalizedMessage lm = new LocalizedMessage(
                    "CFG_PROPERTY_NOT_IN_CATEGORY", args);

            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(lm.getMessage());
            }

            throw new ConfigurationException(lm);
        }
    }

    /**
     * Returns a property object. 
     *
     * @param name The name of the property requested.
     * @return returns null if a property with the name
     * 	   does not exist in the category.
     */
    Property getProperty(String name) throws ConfigurationException {
        for (int i = 0; i < properties.size(); i++) {
            Property property = (Property) properties.get(i);

            // compareTo throws NullPointerException when name is null; a stored property with a
            // null name throws too.
            if (property.getName().compareTo(name) == 0) {
                if (LOGGER.isEnabledFor(Level.INFO)) {
                    LOGGER.info("<<getProperty(String name = " + name
                            + "), return = " + property);
                }

                return property;
            }
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getProperty(String name = " + name
                    + "), return = null");
        }

        return null;
    }

    /**
     * Returns all the names of the properties of a category as an array of strings.
     *
     * @return list of property names in the category
     */
    String[] getPropertyNames() {
        // The local list hides the field; it is the same live list that getProperties returns.
        ArrayList properties = getProperties();
        ArrayList names = new ArrayList();
        String theName;
        int size;
        String[] stringArray;

        for (int i = 0; i < properties.size(); i++) {
            Property theProperty = (Property) properties.get(i);
            theName = theProperty.getName();
            names.add(theName);
        }

        size = names.size();
        stringArray = new String[size];
        // Copies in list order; for example, properties "a" and "b" give the array {"a","b"}, and
        // an empty category gives a zero-length array.
        System.arraycopy(names.toArray(), 0, stringArray, 0, size);

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer sb = new StringBuffer("");
            com.brivelio.ta.util.PrintArrayList.print(sb, stringArray);
            LOGGER.debug("<<getPropertyNames(), returning = " + sb.toString());
        }

        return stringArray;
    }

    /** 
     * Returns the list of properties associated with this category object.
     *
     * @return the List of properties.
     */
    public ArrayList getProperties() {
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            StringBuffer sb = new StringBuffer("");
            com.brivelio.ta.util.PrintArrayList.print(sb, properties);
            LOGGER.debug("<<getProperties(), returning = " + sb.toString());
        }

        // The live list is returned, so a caller can add duplicates past addProperty's check.
        return properties;
    }

    /**
     * Returns a string represenation of this category.
     *
     * @return a string represenation of this category.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());

        sb.append("privilege = " + this.privilege
                + System.getProperty("line.separator"));
        // The properties print straight after the privilege line, with no label and no separator
        // after them.
        com.brivelio.ta.util.PrintArrayList.print(sb, this.properties);

        return sb.toString();
    }
}
