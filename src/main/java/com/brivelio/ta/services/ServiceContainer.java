package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This is the basic class of service implementations.
 * 
 * In general all service implementations will extend this class to lighten the
 * implementation load. Most service API methods are provided by this class.
 * <p>
 * 
 */
public abstract class ServiceContainer extends ProviderAdapter
{
    /**
     * Code in this class and its subclasses reads this logger rather than the one inherited from
     * ProviderAdapter.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ServiceContainer.class.getName()));

    /** Service object Implementation class */
    private ServiceImpl serviceImpl;

    /** Execution context in which this service operates */
    private ServiceContext serviceContext;

    protected ServiceContainer()
    {
    }

    /**
     *@param serviceContext
     *@throws ServiceException
     */
    protected void setServiceContext(ServiceContext serviceContext) throws ServiceException
    {
        this.serviceContext = serviceContext;
    }

    /**
     * This method overrides ProviderAdapter.getServiceContext(). This is the
     * service specific implmentation of this method.
     *@return ServiceContext serviceContext
     *@throws ServiceException
     */
    public ServiceContext getServiceContext() throws ServiceException
    {
    	 if (logger.isEnabledFor(Level.INFO))
         {
        logger.info("<< Return getServiceConext() : "+serviceContext);
         }
        return serviceContext;
    }

    /**
     * This method extends ProviderAdapter.initialise.
     * 
     * This is a service implementation of the general ProviderAdapter.
     * initialise method. If no service implementation is set yet, a cached one
     * is looked up, or a new one is created. The given context is then set on
     * the service implementation.
     * 
     *@param properties
     *@param context
     *@throws ServiceException
     */
    protected final void initialise(IServiceProperties properties, ServiceContext context) throws ServiceException
    {
        // The parent's initialise takes its arguments in the order context, then properties, the
        // reverse of this method's parameters.
        super.initialise(context, properties);
        // An impl already set is reused and gets only the new context; the lookup and creation
        // below run only the first time.
        ServiceImpl impl = getServiceImpl();
        if (null == impl)
        {
            // The repository lookup uses getServiceType and getServiceProperties; the serviceName
            // argument is passed in but not consulted.
            impl = findServiceImpl(properties.getServiceName());
            if (impl == null)
            {
                // createServiceImpl is the subclass hook used only on a cache miss.
                impl = createServiceImpl(properties);
            }
            setServiceImpl(impl);
        }
        // The context is set on every call, so a reused impl always runs against the latest
        // context.
        impl.setServiceContext(context);
    }

    /**
     * This is a service specific method to create a service impl when none is
     * found in the application cache of shared objects.
     *@param properties
     *@return ServiceImpl
     *@throws ServiceException
     */
    protected abstract ServiceImpl createServiceImpl(IServiceProperties properties) throws ServiceException;

    /**
     * This allows protected access to the service specific implementation.
     *@param impl
     */
    protected final void setServiceImpl(ServiceImpl impl)
    {
        serviceImpl = impl;
    }

    /**
     * This allows protected access to the service specific implementation.
     *@return ServiceImpl
     */
    protected final ServiceImpl getServiceImpl()
    {
    	 if (logger.isEnabledFor(Level.INFO))
         {
        logger.info("<< Return getServiceImpl() : "+serviceImpl);
         }
        return serviceImpl;
    }

    /**
     * This restricted method allows for application cached implementation of
     * services
     *@return Class
     */
    protected abstract Class getServiceType();

    /**
     * This restricted method allows for application cached implementation of
     * services
     *@param serviceName
     *@return ServiceImpl
     */
    private ServiceImpl findServiceImpl(String serviceName)
    {
        // The lookup depends on the ServiceManager singleton, so that manager must be available
        // before initialise runs.
        return ServiceManager.getInstance().getRepository().getServiceImpl(getServiceType(), getServiceProperties());
    }
}
