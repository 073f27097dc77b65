package com.brivelio.ta.config;

import com.brivelio.ta.config.repository.Config;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The Configuration interface serves as the entry to all configuration in the application,
 * be it application level or environment level specific.
 */
public interface Configuration {

    /**
     * Return the name of current environment
     * @return the name
     */
    public String getCurrentEnvironment();

    /**
     * Get the current application name
     * @return the name
     */
    public String getCurrentApplicationName();

    /**
     * Get application categories
     * @return the categories
     */
    public List<Category> getApplicationCategories();


    /**
     * Get an array of all the Category objects representing
     * the common application part of the configuration.
     * (The environmental section is not included)
     * @return the categories
     */
    public Category[] getApplicationCategoryArray();

    /**
     * Get Application Category referenced by name
     * @return exists else null.
     */
    public Category getApplicationCategory(String name);

    /**
     * find a property , value needn't be exact match, contains will suffice
     * @param freeTextSearch  - text that will be searched within a property
     * @return list of properties , will be empty if none found
     */
    public List<Property> findApplicationProperties(String freeTextSearch);

    /**
     * Get Application Category by name, autocreate and write back to repository
     * if it doesn't exist
     * @return exists else null.
     */
    public Category createApplicationCategory(String name);

    /**
     * Remove an  Application Category.
     * Par1:  the object to be removed
     */
    public void removeWrittableApplicationCategory(Category category);

    /**
     * Get the Location associated with the current config being edited, the location
     * maybe currently null, if environment/application has no saved configuration.
     * @return location
     */
    public Location getWrittableConfigLocation();


    /**
     * Allows the configuration user to check if any changes have been made
     * that have not been flushed out to the config repository.
     * @return true if changes made that are outstanding
     */
    public boolean updatesPending();


    /**
     * Allows the configuration user to flush out outstanding changes to Configuration
     * back into the config repository.
     */
    public void commitConfigUpdates()  throws ConfigUpdateException;


    /**
     * Allows the Configuration user to perhaps rollback changes that
     * have been made to Configuration, before they have been saved to
     * the configuration repository.
     */
    public void rollbackConfigUpdates();


    /**
     * Import an environment and application settings from another repository (such as a file)
     * into the current application.
     * @param fromLocation is the source application and environment data. They wont be used for
     * the import only left within the config file for possible future use what this was originally
     * imported from.
     * @param dataFile the file that the configuration is imported from.
     */
    public void importConfiguration(Location fromLocation, String dataFile);

    /**
     * Imports configuraton directly from file, where Location could be different from
     * env and app that this is going to be imported to.
     * @param file File that Configuration is be imported from
     * @param env Env into which this configuration should be associated to.
     * @param appName ApplicationName into which this configuration should be associated to.
     */
    public void importConfiguration(File file,String env, String appName);

    /**
     * Export an environment and application settings from the currently loaded configuration
     * into a map of filename=XMLcontent mapping.
     */
    public HashMap exportConfiguration();


    /**
     * Allows the End Client to see if the configuration is writtable or not.
     * Configuration is not writtable unless a particular method has been called.
     * @return true if writtable
     */
    public boolean configWrittable();


    /**
     * Allows the End Client to see if the configuration for an application and
     * environment exists yet.
     * @return true if it does else false
     */
    public boolean locationExists(Location loc);

    /**
     * Allows the End Client to see a Log of all changes that have been made to Configuration
     * since the config data was commited to the repository.
     */
    public List getSessionChangeHistory();

    /**
     * Take a snapshot of the current in memory config data for a category.
     * @param categoryToSave is the category to take a snapshot of
     * @throws ConfigSnapshotException A snapshot exception is raised if an unchecked error arises
     * that causes a snapshot to fail.
     */
    public void snapshotSave(String categoryToSave) throws ConfigSnapshotException;
    
    /**
     * Update a category in memory config data with the last snapshot taken of a Category.
     * @param categoryToRollback is the category to roll back
     * @throws ConfigSnapshotException A snapshot exception is raised if an unchecked error arises
     * that causes a snapshot rollback to fail.
     */
    public void snapshotRollback(String categoryToRollback) throws ConfigSnapshotException;

    /**
     * Clears the snapshot saved for a category (for example if the saved snapshot needs
     * to be cleared out so a snapshot can be reSaved for that category at a later date)
     */
    public void snapshotClear(String categoryToSnapshot);

    /**
     * Find out if a snapshot exists for a category in session cache
     * @param categoryToSnapshot name of the category
     * @return true if a snapshot exists
     */
    public boolean snapshotExists(String categoryToSnapshot);

    /**
     * find out if config needs to be re-synch, based on lastUpdate field for Config
     * @throws Exception in retrieving Config related DB logic.
     * @return config update type
     */
    public Config.ConfigUpdateType isResynchRequired() throws Exception;

    /**
     * force application config to be refereshed from db, ie load latest and update
     * current config instance object.
     */
    public void resynchConfigFromDB();

    /**
     * Check if the category is in session cache.
     *
     * @param categoryName name of category
     * @return boolean true if it is
     */
    public boolean categoryInSessionCache(String categoryName);

    /**
     * roll back session cache so an edit done on a category will get reversed
     *
     * @param category to roll back
     * @throws ConfigSnapshotException thrown if the category refused to be rolled back
     */
    public void rollbackEditOnCategory(Category category) throws ConfigSnapshotException;

}
