package com.brivelio.ta.services;

import com.brivelio.ta.application.ProcessEvents;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * This provides the means for abstracting service implementation from service
 * creation.
 * 
 * The factory provides the access to the creation of local, server and client
 * service instances. The creator can provide customised service creators for
 * each service type.
 * <p>
 * 
 * 
 */
public interface ServiceFactory
{
    /**
     * An implicitly public static constant shared by every factory implementation.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ServiceFactory.class.getName()));

    /**
     * This method is used to create local instances of services.
     * 
     *@param serviceName
     *@param configuration
     *@return Service Object
     *@throws ServiceException
     *@throws TaException
     */
    Service createLocalService(Class serviceName, IServiceProperties configuration) throws ServiceException,
            TaException;

    /**
     * This method is used to create server instances of services.
     * 
     *@param serviceName
     *@param configuration
     *@return serviceObject
     *@throws ServiceException
     *@throws TaException
     */
    Service createServerService(Class serviceName, IServiceProperties configuration) throws ServiceException,
            TaException;

    /**
     * This method is used to create client instances of services.
     * 
     *@param serviceName
     *@param configuration
     *@return serviceObject
     *@throws ServiceException
     *@throws TaException
     */
    Service createClientService(Class serviceName, IServiceProperties configuration) throws ServiceException,
            TaException;

    /**
     * This method is used to override a service creator with a custom object
     * implementation that delegates some of the service creation responsibility
     * away from the default service factory implementation. This method must be
     * called immediately after the factory is created otherwise some services may
     * already be created.
     * 
     *@param serviceType
     *@param serviceCreator
     */
    void setServiceCreator(Class serviceType, ServiceCreator serviceCreator);

    /**
     * Return the service context in which this factory operates.
     * 
     *@return serviceContext
     */
    ServiceContext getServiceContext();

    /**
     * This method is used to control the running events within the factory.
     * 
     *@return processEvents
     */
    ProcessEvents getProcessEvents();
}
