/*
 * Sits between the service wrapper and the implementation: it takes each start or stop call that
 * carries a RequestContext, logs it, and forwards only the service name and type to the
 * ServiceAdminImpl held in impl. That field is set only by initialise, so initialise must have run
 * before startService or stopService is called, or getServiceAdminImpl hands back null. The full
 * constructor runs initialise itself; the no-argument constructor leaves impl unset until someone
 * calls initialise.
 */
package com.brivelio.ta.serviceadmin.services;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.AcceptorAdapter;
import com.brivelio.ta.services.IAcceptor;
import com.brivelio.ta.services.IServiceProperties;
import com.brivelio.ta.services.ProviderException;
import com.brivelio.ta.services.RequestContext;
import com.brivelio.ta.services.ServiceContext;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.services.ServiceImpl;
import com.brivelio.ta.services.ServicePropertyException;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * <p>
 * Acceptor layer
 * </p>
 * 
 */
public class ServiceAdminAcceptor extends AcceptorAdapter implements
        ServiceAdmin_Provider, IAcceptor {
    static final Logger logger = Logger.getLogger(LogUtils
            .loggerName(ServiceAdminAcceptor.class.getName()));
    private ServiceAdminImpl impl;

    /**
     * Default contructor.
     * 
     */
    public ServiceAdminAcceptor() {
        if (logger.isInfoEnabled()) {
            logger.info("ServiceAdminAcceptor()");
        }
    }

    /**
     * @param context
     * @param props
     * @param impl
     * @throws ProviderException
     * @throws ServiceException
     * @throws ServicePropertyException
     */
    public ServiceAdminAcceptor(ServiceContext context, IServiceProperties props,
             ServiceAdminImpl impl)
            throws ProviderException, ServicePropertyException, ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info("ServiceAdminAcceptor(" +
                    "ServiceContext context=" + context +
                    "," +
                    "IServiceProperties props=" + props +
                    ", " + "ServiceImpl impl=" + impl + ")");
        }
        // Running initialise from the constructor means an acceptor built this way is ready for
        // calls as soon as construction returns; any exception from the setup reaches the caller
        // of the constructor.
        this.initialise(context, props, impl);
    }


    /** {@inheritDoc} */
    public void initialise(ServiceContext context,
            IServiceProperties props, ServiceImpl impl)
            throws ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info("initialise(" +
                    "ServiceContext context=" + context +
                    "," +
                    "IServiceProperties props=" + props +
                    ", " + "ServiceImpl impl=" + impl + ")");
        }
        // The arguments go to the adapter first, and only then is the typed reference kept. The
        // cast on the next line throws ClassCastException if the given implementation is not a
        // ServiceAdminImpl.
        super.initialise(context, props, impl);
        this.impl = (ServiceAdminImpl)impl;

        // Call subclass startup code here
        getServiceImpl().setServiceContext(context);
        // The context is set before the implementation's initialise runs with the properties, so
        // it is already in place while the implementation initialises.
        getServiceImpl().initialise(props);

    }

    /**
     * (@inheritDoc)
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append("impl =")
            .append(impl);
        return sb.toString();
    }

    /**
     * @return The Admin service implementation
     */
    protected ServiceAdmin_Operations getServiceAdminImpl() {
        // Returns the typed impl field rather than the inherited getServiceImpl(), so callers get
        // the admin operations without a further cast.
        if (logger.isInfoEnabled()) {
            logger.info("<< Return getServiceAdminImpl() : " + impl + "");
        }
        return impl;
    }

    /** {@inheritDoc} */
    public void startService(String serviceName, String serviceType, 
                RequestContext requestContext) throws ServiceException,
                TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">> startService(" + "serviceName=" + serviceName
                    + ", " + "serviceType=" + serviceType + ", "
                    + "requestContext=" + requestContext + ")"
                    + " calls getServiceAdminImpl().startService ");
        }
        // The RequestContext is used only in the log line above; the implementation receives the
        // name and the type only.
        getServiceAdminImpl().startService(serviceName, serviceType);
    }

    /** {@inheritDoc} */
    public void stopService(String serviceName, String serviceType, 
                RequestContext requestContext) throws ServiceException,
                TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">> stopService(" + "serviceName=" + serviceName
                    + ", " + "serviceType=" + serviceType + ", "
                    + "requestContext=" + requestContext + ")"
                    + " calls getServiceAdminImpl().stopService ");
        }
        // As in startService, the request context is logged but not passed on.
        getServiceAdminImpl().stopService(serviceName, serviceType);
    }
}
