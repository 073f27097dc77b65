package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Defines the base interface for a service provider.
 *
 *
 */
public interface IProvider extends Cloneable
    {
    // Type-safe logger
    static final Logger logger
                            = Logger.getLogger
                                (LogUtils.loggerName
                                    (IProvider.class.getName()));

    //-------------------------------------------------------------------------
    /**
     * Get the properties that the provider represents.
     * @return The properties that the provider represents.
     */
    IServiceProperties getServiceProperties();

    //-------------------------------------------------------------------------
    /**
     * Get the service context that the provider is running in.
     * @return IServiceContext  The Service Context.
     * @throws ServiceException
     */
    ServiceContext getServiceContext() throws ServiceException;

    //-------------------------------------------------------------------------
    /**
     * Releases all resources and destroys the provider.
     * @throws ServiceException
     */
    void release() throws ServiceException;

    //-------------------------------------------------------------------------
    /**
     * Check for a match between a<p><p>"template" and the service properties.
     * represented by the provider.
     * @param value             The value to match against the provider.
     * @return boolean          True if Matched.
     * @throws ServicePropertyException
     */
    boolean match(final IServiceProperties value) throws ServicePropertyException;

    //-------------------------------------------------------------------------
    /**
     * Create a clone copy of the provider.
     * @return Object           Clone Copy of Provider.
     */
    Object clone();
    }
