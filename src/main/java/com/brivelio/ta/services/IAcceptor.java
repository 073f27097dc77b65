package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Defines the interface for an Acceptor service provider.
 *
 *
 */
public interface IAcceptor extends IProvider
    {
    // Type-safe logger
    static final Logger logger
                            = Logger.getLogger
                                (LogUtils.loggerName
                                    (IAcceptor.class.getName()));

    //-------------------------------------------------------------------------
    /**
     * Initialise Acceptor.
     * @param serviceContext        Service Context.
     * @param serviceProperties     Service Properties.
     * @param serviceImpl           Service Implementation.
     * @throws ServiceException
     */
    void initialise(final ServiceContext serviceContext,
                    final IServiceProperties serviceProperties,
                    final ServiceImpl serviceImpl)
                                                    throws ServiceException;

    //-------------------------------------------------------------------------
    /**
     * Inhibit service providers from handling requests from clients.
     * @throws ServiceException
     */
    void withdraw() throws ServiceException;

    //-------------------------------------------------------------------------
    /**
     * Exports service providers that can handle requests from clients.
     * @throws ServiceException
     */
    void export() throws ServiceException;
    }
