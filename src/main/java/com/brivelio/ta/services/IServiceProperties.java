package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Interface for service properties.
 *
 *
 */
public interface IServiceProperties extends Cloneable
    {
    // Type-safe logger
    static final Logger logger
                            = Logger.getLogger
                                (LogUtils.loggerName
                                    (IServiceProperties.class.getName()));

    //-------------------------------------------------------------------------
    /**
     * Create a clone copy of the ServiceProperties.
     * @return Object           Clone Copy of Properties.
     * @throws CloneNotSupportedException
     */
    Object clone() throws CloneNotSupportedException;

    //-------------------------------------------------------------------------
    /**
     * Get the name of the service.
     *
     * @return The name of the service.
     */
    String getServiceName();

    //-------------------------------------------------------------------------
    /**
     * Set the service name.
     * @param  serviceName      The name of the service.
     * @throws ServicePropertyException
     */
    void setServiceName(final String serviceName)
                                                throws ServicePropertyException;

    //-------------------------------------------------------------------------
    /**
     * Get the type of the service. i.e "BillingManager".
     * @return  String          Service Type of the Service.
     */
    String getServiceType();

    //-------------------------------------------------------------------------
    /**
     * Set the service type.
     * @param  serviceType      The type of the service.
     * @throws ServicePropertyException
     */
    void setServiceType(final String serviceType)
                                                throws ServicePropertyException;

    //-------------------------------------------------------------------------
    /**
     * Check whether the service is PersistentObject based. This is used by the User Framework.
     *
     * @return boolean          True IS Persistent Object based.
     */
    boolean isUserPersistence();

    //-------------------------------------------------------------------------
    /**
     * Set whether the service is a PersistentObject based.
     * Evaluated by User Framework.
     *
     * @param value             Is the service PersistentObject based (boolean).
     */
    void setIsUserPersistence(final boolean value);

    //-------------------------------------------------------------------------
    /**
     * Get the type of middleware of service.
     * Evaluated by User Framework.
     *
     * @return MiddlewareType Wrapper Middleware Type.
     */
    MiddlewareType getMiddlewareType();

    //-------------------------------------------------------------------------
    /**
     * Set the type of middleware of service.
     * Evaluated by User Framework.
     *
     * @param value Wrapper Middleware Type.
     * @throws ServicePropertyException
     */
    void setMiddlewareType(final MiddlewareType value)
                                                throws ServicePropertyException;

    //-------------------------------------------------------------------------
    /**
     * Get the a service property by the property name.
     * Id must be unique for the service.
     * The value is null if the property does not exists.
     * The set is immutable.
     * @param name              Property name of the property.
     * @return Set              Unmodifiable Set.
     */
    Set getPropertySet(final String name);

    //-------------------------------------------------------------------------
    /**
     * Returns the single (first) value from a service property by the property
     * name. Id can be unique for the service domain (includes default). The
     * value is null if the property does not exists. The Set is immutable.
     * @param   name    Name of the property.
     * @return  Object  Value of the First Element of the Set or null if no items
     */
    Object getProperty(final String name);

    //-------------------------------------------------------------------------
    /**
     * Set the specified service property.<br><br>
     *
     * In the case where name exists these values will be overwritten.
     * @param name              The name of the service property.
     * @param value             The value of the service property.
     * @throws ServicePropertyException
     */
    void setPropertySet(final String name, final Object value)
                                                throws ServicePropertyException;

    //-------------------------------------------------------------------------
    /**
     * Set the specified service property.<br><br>
     *
     * In the case where name exists these values will be overwritten.
     * @param   name            The name of the service property.
     * @param   value           The value of the service property.
     * @throws ServicePropertyException
     */
    void setPropertySet(final String name, final Set value)
                                                throws ServicePropertyException;

    //-------------------------------------------------------------------------
    /*
     * Adds a property set to the specified service property.<br><br>
     * <p>
     * If exists it is added and the new set then is superceded.
     * @param   name            The name of the service property.
     * @param   value           The new value of the service property.
     * @throws ServicePropertyException
     */
    void addToPropertySet(final String name, final Set value)
                                                throws ServicePropertyException;

    //-------------------------------------------------------------------------
    /**
     * Adds to the specified service property.
     *
     * In the case where name exists these values will be overwritten.
     * @param   name            The name of the service property.
     * @param   value           The value of the service property.
     * @throws ServicePropertyException
     */
    void addToPropertySet(final String name, final Object value)
                                                throws ServicePropertyException;

    //-------------------------------------------------------------------------
    /**
     * Get the names of the properties.
     * @return  The names of the properties.
     */
    String[] getPropertyNames();

    //-------------------------------------------------------------------------
    /**
     * Check for a match between a<p>"template" and the service properties.
     * represented by the provider.
     * @param value             The value to match against the provider.
     * @return true if matched, false otherwise.
     * @throws ServicePropertyException
     */
    boolean match(final IServiceProperties value) throws ServicePropertyException;
    }
