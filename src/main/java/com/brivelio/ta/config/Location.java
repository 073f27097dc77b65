package com.brivelio.ta.config;

/**
 * Locations represent environmental locations where configuration can be located.
 * These can be file locations, database locations etc.
 */
public interface Location {

    /**
     * Return the the name of the Location
     * @return the name
     */
    public String getName();

    /**
     * Return the application name of location
     * @return the application name
     */
    public String getApplicationName();

    /**
     * Return the environmental name that this location refers to
     * i.e. Dev,QA,UAT,Prod
     * @return the environment name
     */
    public String getEnvironmentName();

    /**
     * Allows the End Client to see if a location is writtable or not.
     * Locations are not writtable unless a particular method has been called.
     * @return true if writtable
     */
    public boolean writtable();

    /**
     * Retrieve the categories for this location
     */
    public Category [] getCategories();

    /**
     * is the location is for a profile?
     * @return true if profile
     */
    public boolean isProfile();

}
