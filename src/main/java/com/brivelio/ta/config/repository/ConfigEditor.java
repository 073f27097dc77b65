package com.brivelio.ta.config.repository;

import com.brivelio.ta.config.ConfigSnapshotException;
import com.brivelio.ta.config.ConfigUpdateException;
import com.brivelio.ta.config.Configuration;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton Configuration that delegates all configuration access to the Config cache,
 * be it application level or environment level specific.
 */
public class ConfigEditor implements Configuration {

    /**
     * The instance is created eagerly, but configCache is bound lazily on the first getInstance
     * call. Any method called on configInstance before getInstance has run would throw a
     * NullPointerException.
     */
    private static Configuration configInstance = new ConfigEditor();
    private static Config configCache;

    private ConfigEditor() {
    }

    /**
     * Get the singleton instance of Configuration
     *
     * @return the singleton
     */
    public static Configuration getInstance() {
        // The unsynchronised null check means concurrent first calls can each fetch
        // Config.getInstance(). This is harmless only if that method returns the same instance
        // every time.
        if (configCache == null) {
            configCache = Config.getInstance();
        }
        return configInstance;
    }

    /**
     * Return the name of current environment
     *
     * @return the name
     */
    public String getCurrentEnvironment() {
        // Every method from here on delegates straight to the Config cache and adds no checks of
        // its own.
        return configCache.getCurrentEnvironment();
    }

    public String getCurrentApplicationName() {
        return configCache.getApplicationName();
    }

    /**
     * Get application categories
     *
     * @return the categories
     */
    public List getApplicationCategories() {
        return configCache.getApplicationCategories();
    }

    /**
     * Get an array of all the Category objects representing
     * the common application part of the configuration.
     * (The environmental section is not included)
     *
     * @return the categories
     */
    public com.brivelio.ta.config.Category[] getApplicationCategoryArray() {
        return configCache.getApplicationCategoryArray();
    }

    /**
     * Get Application Category by name
     *
     * @return exists else null.
     */
    public com.brivelio.ta.config.Category getApplicationCategory(String name) {
        return configCache.getApplicationCategory(name);
    }

    /**
     * Get Application Category by name, autocreate and write back to repository
     * if it doesn't exist
     *
     * @return exists else null.
     */
    public com.brivelio.ta.config.Category createApplicationCategory(String name) {
        // Creation and any write-back happen inside Config, not here.
        return configCache.createApplicationCategory(name);
    }

    /**
     * Remove an Application Category.
     * Par1:  the object to be removed
     */
    public void removeWrittableApplicationCategory(com.brivelio.ta.config.Category category) {
        configCache.removeWrittableApplicationCategory(category);
    }

    /**
     * Get the Location associated with the current config being edited, the location
     * maybe essentially null, if not repository has been loaded Location.
     *
     * @return location
     */
    public com.brivelio.ta.config.Location getWrittableConfigLocation() {
        return configCache.getWrittableConfigLocation();
    }

    /**
     * Allows the configuration user to check if any changes have been made
     * that have not been flushed out to the config repository.
     *
     * @return true if changes made that are outstanding
     */
    public boolean updatesPending() {
        return configCache.updatesPending();
    }

    /**
     * Allows the configuration user to flush out outstanding changes to Configuration
     * back into the config repository.
     */
    public void commitConfigUpdates() throws com.brivelio.ta.config.ConfigUpdateException {
        // ConfigUpdateException from the cache propagates unchanged.
        configCache.commitConfigUpdates();
    }

    /**
     * Allows the Configuration user to perhaps rollback changes that
     * have been made to Configuration, before they have been saved to
     * the configuration repository.
     */
    public void rollbackConfigUpdates() {
        configCache.rollbackConfigUpdates();
    }

    /**
     * Import an environment and application settings from another repository (such as a file)
     * into the current application.
     *
     * @param fromLocation is the source application and environment data. They wont be used for
     *                     the import only left within the config file for possible future use what this was originally
     *                     imported from.
     * @param dataFile     the file that the configuration is imported from.
     */
    public void importConfiguration(com.brivelio.ta.config.Location fromLocation, String dataFile) {
        configCache.importConfiguration(fromLocation, dataFile);
    }

    /**
     * Imports configuraton directly from file, where Location could be different from
     * env and app that this is going to be imported to.
     *
     * @param file    File that Configuration is be imported from
     * @param env     Env into which this configuration should be associated to.
     * @param appName ApplicationName into which this configuration should be associated to.
     */
    public void importConfiguration(File file, String env, String appName) {
        configCache.importConfiguration(file, env, appName);
    }

    /**
     * Export an environment and application settings from the currently loaded configuration
     * into a map of filename=XMLcontent mapping.
     */
    public HashMap exportConfiguration() {
        return configCache.exportConfiguration();
    }

    /**
     * Allows the End Client to see if the configuration is writtable or not.
     * Configuration is not writtable unless a particular method has been called.
     *
     * @return true if writtable
     */
    public boolean configWrittable() {
        return configCache.configWrittable();
    }

    /**
     * Allows the End Client to see if the configuration for an application and
     * environment exists yet.
     *
     * @return true if it does else false
     */
    public boolean locationExists(com.brivelio.ta.config.Location loc) {
        return configCache.locationExists(loc);
    }

    /**
     * Allows the End Client to see a Log of all changes that have been made to Configuration
     * since the config data was commited to the repository.
     */
    public List getSessionChangeHistory() {
        return configCache.getSessionChangeHistory();
    }

    /**
     * Take a snapshot of current category data
     *
     * @throws ConfigSnapshotException thrown if there is a problem with application of config
     */
    public void snapshotSave(String categoryToSnapshot) throws com.brivelio.ta.config.ConfigSnapshotException {
        // Snapshots are keyed by category name. Save, rollback, clear and exists must therefore
        // use the same name to refer to the same snapshot.
        configCache.snapshotSave(categoryToSnapshot);
    }

    /**
     * Rollback to a snapshot of current category data
     *
     * @throws ConfigSnapshotException throw if category cannot be rolledback
     */
    public void snapshotRollback(String categoryToRollback) throws com.brivelio.ta.config.ConfigSnapshotException {
        configCache.snapshotRollback(categoryToRollback);
    }

    /**
     * Clears the snapshot saved for a category (for example if the saved snapshot needs
     * to be cleared out so a snapshot can be reSaved for that category at a later date)
     */
    public void snapshotClear(String categoryToSnapshot) {
        configCache.snapshotClear(categoryToSnapshot);
    }

    /**
     * find out whether a snapshot exists or not , ie has a edit been a made in transaction that
     * could be rolled back.
     *
     * @param categoryToSnapshot name of the category
     * @return true if a snapshot exists
     */
    public boolean snapshotExists(String categoryToSnapshot) {

        return configCache.snapshotExists(categoryToSnapshot);
    }

    /**
     * find a property , value can't be exact match, contains will suffice
     *
     * @param freeTextSearch - text that will be searched within a property
     * @return list of properties , will be empty if none found
     */
    public List<com.brivelio.ta.config.Property> findApplicationProperties(String freeTextSearch) {
        return configCache.findApplicationProperties(freeTextSearch);

    }

    /**
     * force application config to be refereshed from db, ie load latest and update
     * current config instance object.
     */
    public void resynchConfigFromDB() {
        configCache.resynchConfigFromDB();
    }

    /**
     * find out if config needs to be re-synch, based on lastUpdate field for Config
     *
     * @return config update type
     * @throws Exception in retrieving Config related DB logic.
     */
    public Config.ConfigUpdateType isResynchRequired() throws Exception {
        // Any DB exception reaches the caller unwrapped.
        return configCache.isResynchRequired();
    }

    /**
     * Check if the category is in session cache.
     *
     * @param categoryName name of category
     * @return boolean true if it is
     */
    public boolean categoryInSessionCache(String categoryName) {
        return configCache.categoryInSessionCache(categoryName);
    }

    /**
     * roll back session cache so an edit done on a category will get reversed
     *
     * @param category to roll back
     * @throws ConfigSnapshotException thrown if the category refused to be rolled back
     */
    public void rollbackEditOnCategory(com.brivelio.ta.config.Category category) throws com.brivelio.ta.config.ConfigSnapshotException {
        configCache.rollbackEditOnCategory(category);

    }
}
