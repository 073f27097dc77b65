package com.brivelio.ta.config;

/**
 * Observer that is notified when the application configuration changes.
 */
public interface ApplicationConfigurationObserver {

    /**
     * called to allow the observer to reInitialise anything based on the application config.
     * For example if the LOB object changes after a session has been created
     */
    public void reInitialiseApplicationConfig();
}
