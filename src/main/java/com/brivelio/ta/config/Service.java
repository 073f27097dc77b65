package com.brivelio.ta.config;

import com.brivelio.ta.services.DeploymentType;
import com.brivelio.ta.services.MiddlewareType;

/**
 * A Service within a Service Configuration is an external service
 * that the application will use.
 */
public interface Service {

    /**
     * Provider type values that getProviderType is expected to hold. LOCAL marks a service reached
     * in-process, while SERVER and CLIENT mark the two remote sides. Code comparing provider types
     * should use these constants, not literals, so a change in spelling stays in one place.
     * Callers must not assume every service returns one of these three, since the shown interface
     * does not enforce it and the value is read from configuration.
     */
    public static final String LOCAL_PROVIDER = "LOCAL";
    public static final String SERVER_PROVIDER = "SERVER";
    public static final String CLIENT_PROVIDER = "CLIENT";


    /**
     * Get the service name.
     * The name allows applications to reference internal modelled Services that are found in their
     * service configuration file. This is because Lookup names can change between environments whereas
     * Name should not.
     * @return the services name.
     */
    public String getName();

    /**
     * Get the service type.
     * This specifies the type of service that the Service may provide.
     * @return the services type.
     */
    public String getServiceType();

    /**
     * Get the lookup name.
     * This specifies the lookup name that this service can be looked up by.
     * Please note the same service can have different lookup names in different environments
     * (i.e. on development you may want to look up a service called "FSCust"
     * whereas in production you always want to look up a service "ProductionFSService"
     * @return the services lookup name.
     */
    public String getLookupName();

    /**
     * Get the middleware type.
     * This specifies the type of middleware type that this service is part of.
     * @return the middleware type
     */
    public MiddlewareType getMiddlewareType();

    /**
     * Get the deployment type.
     * This specifies the type of deployment that this service is part of.
     * @return the deployment type
     */
    public DeploymentType getDeploymentType();

    /**
     * Specifies if the service is a local or remote service.
     * @return a string containing the provider type.
     */
    public String getProviderType();

    /**
     * Get the services description.
     * This allows for a description of the services purpose.
     * @return the services description
     */
    public String getDescription();

    /**
     * Is the service a user based persistence service?
     * (For example the case with a jas5.3 dot 1 service)
     * @return true if it is.
     */
    public boolean isUserPersistence();

}
