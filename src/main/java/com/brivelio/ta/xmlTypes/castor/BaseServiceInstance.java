/*
 * A plain mutable bean for one service instance. Each getter returns what its setter last stored,
 * and an unset field reads as null.
 */
package com.brivelio.ta.xmlTypes.castor;

/**
 * A service instance: its lookup name (instance attribute), service type and description.
 */
public class BaseServiceInstance {
    /**
     * Nothing is checked on set, so null or an empty string is stored as given.
     */
    private String instance;
    private String serviceType;
    private String description;

    public String getInstance() { return instance; }
    public void setInstance(String instance) { this.instance = instance; }

    public String getServiceType() { return serviceType; }
    public void setServiceType(String serviceType) { this.serviceType = serviceType; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
