package com.brivelio.ta.config;

import java.io.File;

/**
 * ApplicationConfiguration is configuration specific to the application.
 * It allows access to generic configuration such as user pesistence, service,
 * lob, version and repository configuration.
 */
public interface ApplicationConfiguration extends Configuration {

    /**
     * Path for current application ejb jars
     */
    static final String JAR_BASE_PATH = "com/brivelio/config/envs";
    /**
     * Element name for FINEOSREPOS section
     */
    static final String FINEOSREPOS = "BrivelioRepository";
    /**
     * Config element
     */
    static final String CONFIG_LOCATION = "config";
    /**
     * Envs element
     */
    static final String ENV_LOCATION = "envs";

    /**
     * Convenience method to get the applications name
     * @return the application name
     */
    public String getApplicationName();

    /**
     * Convenience method to get the file location where applications configuration
     * files are located
     * @return the file
     */
    public File getApplicationFileLocation();

    /**
     * Get user persistence names
     * @return the names
     */
    public String [] getUserPeristenceNames();

    /**
     * Get all user persistence instances
     * @return the instances
     */
    public PersistenceResource [] getAllUserPersistence();

    /**
     * Get a user persistence instance
     * @return the instance
     */
    public PersistenceResource getUserPersistence(String poolName);

    /**
     * Get names of persitence resource in FINEOSREPOS section
     * @return the names
     */
    public String [] getPersistenceResourceNames();

    /**
     * Get all persitence resource instances
     * @return the array
     */
    public PersistenceResource [] getAllPersistenceResources();

    /**
     * Get pesistence resource by name
     * @return the instance
     */
    public PersistenceResource getPersistenceResource(String poolName);

    /**
     * Get service instances
     * @return the array
     */
    public Service [] getServices();

    /**
     * Get service instance by service name (not lookup name)
     * @param serviceName name of the service
     * @return the service
     */
    public Service getService(String serviceName);

}
