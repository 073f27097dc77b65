package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Defines the Connector interface.
 *
 *
 */
public interface IConnector extends IProvider
    {
    // Type-safe logger
    static final Logger logger
                            = Logger.getLogger
                                (LogUtils.loggerName
                                    (IConnector.class.getName()));

    //-------------------------------------------------------------------------
    /**
     * Initialises Connector.
     * @param serviceContext        Service Context.
     * @param serviceProperties     Service Properties.
     * @throws ServiceException
     */
    void initialise(final ServiceContext serviceContext,
                    final IServiceProperties serviceProperties)
                                                    throws ServiceException;

    //-------------------------------------------------------------------------
    /**
     * Connect to a service provider.
     * @throws ServiceException
     */
    void connect() throws ServiceException;

    //-------------------------------------------------------------------------
    /**
     * Disconnect from a service provider.
     *  @throws ServiceException
     */
    void disconnect() throws ServiceException;
    }
