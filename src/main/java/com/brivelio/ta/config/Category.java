package com.brivelio.ta.config;

/**
 * A Category : is a logical grouping of properties (such as all email setup properties)
 */
public interface Category {

    /**
     * Convenience method to get the name of the category
     * @return the name.
     */
    public String getName();

    /**
     * Creates a copy of this category - the new Category will have a Location of the current
     * profile or current configuration editor location if no profile applied
     * @return the copied Category
     */
    public Category copy();

    /**
     * Convenience method to get the Location for this category - Category must have an
     * Location in order to be persisted.
     * @return The location.
     */
    public Location getLocation();

    /**
     * Convenience method to get the properties in this category.
     * @return The properties in this category.
     */
    public Property[] getProperties();

    /**
     * Convenience method to get a property contained in this category.
     * @return The property named is it exists.
     */
    public Property getProperty(String propertyName);

    /**
     * Create property in this category
     * @param propertyName  name of the property
     * @return the created property
     */
    public Property createProperty(String propertyName);

    /**
     * Check if this category has property or not.
     * @param propertyName  name of the property,
     *  Returns true if property exists otherwise false
     */
    public boolean hasProperty(String propertyName);

     /**
     * Remove a property from this category
     * @param property  
     * property to be removed
     */
    public void removeWrittableProperty(Property property);

    /**
     * Allows the End Client to see if a category is writtable or not.
     * Categories are not writtable unless a particular method has been called.
     * @return true if writtable
     */
    public boolean writtable();
    
    /**
     * Creates a deep (i.e. full object model of the category should be cloned) copy
     * of a category.
     * @return the category
     */
    public Category deepClone();
    
    /**
     * Does the category exist in the form that is held in a profile?
     * @return true if profile category exists i.e. a non base one
     */
    public boolean isInProfile();
    
    /**
     * create a property in category , passing either primitive wrapper classes
     * String/boolean/int/boolean and TAEnum/ TAMoney object value , 
     * @param propertyName name of property 
     * @param value primitive value , 
     *
     */
    public void createProperty(String propertyName, Object value);
}
