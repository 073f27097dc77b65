package com.brivelio.ta.config;

/**
 * The observable class for the ApplicationConfiguration interface.
 * Used for propagating changes in application configuration 
 * (such as LOB) to other observers
 */
public interface ApplicationConfigurationObservable {


    /**
     * Add the observer
     * @param observer the class that wants to be notified of an application config changing
     */
    public void addApplicationConfigurationObserver(ApplicationConfigurationObserver observer);

    /**
     * Remove an applicatino configuration observer
     * @param observer the observer
     */
    public void removeApplicationConfigurationObserver(ApplicationConfigurationObserver observer);

    /**
     * Invoked to ask for observers to notify of a change i.e. they perhaps should use an alternate config
     * lookup source.
     */
    public void notifyObserverReInitialiseApplicationConfig();
}
