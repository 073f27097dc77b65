/*
 * Exposes the admin operations as a service to callers. Each call casts the inherited provider to
 * ServiceAdmin_Provider, obtains a request context, activates it, makes the call with the context,
 * and deactivates the context in a finally block. getInterfaces reports ServiceAdmin in addition
 * to the interfaces the base wrapper lists.
 */
package com.brivelio.ta.serviceadmin.services;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.RequestContext;
import com.brivelio.ta.services.Service;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.services.ServiceWrapper;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * <p>
 * Service wrapper class
 * </p>
 * 
 */
public class ServiceAdmin_Service extends ServiceWrapper implements Service,
        ServiceAdmin {

    static final Logger logger = Logger.getLogger(LogUtils
            .loggerName(ServiceAdmin_Service.class.getName()));

    public ServiceAdmin_Service() {
        if (logger.isInfoEnabled()) {
            logger.info(">>ServiceAdmin_Service()");
        }
    }

    /** {@inheritDoc} */
    public List getInterfaces() {
        // ServiceAdmin is appended to whatever list the base wrapper returns, so that list must
        // accept additions.
        List interfaceList = super.getInterfaces();
        interfaceList.add(ServiceAdmin.class);
        if (logger.isInfoEnabled()) {
            logger.info("<< getInterfaces() : " + interfaceList);
        }
        return interfaceList;
    }

    /** {@inheritDoc} */
    public void startService(String serviceName, String serviceType) 
                throws ServiceException, TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">>startService(" + "serviceName=" + serviceName
                    + ", " + "serviceType=" + serviceType + ")");
        }
        // The cast throws ClassCastException if the configured provider does not implement
        // ServiceAdmin_Provider.
        ServiceAdmin_Provider service = (ServiceAdmin_Provider) getProvider();
        RequestContext requestContext = getRequestContext(true);
        activateRequestContext(requestContext);
        // Deactivation sits in finally, so the context is released even when the provider throws;
        // activation happens before try, so a failure there skips deactivation.
        try {
            service.startService(serviceName, serviceType, requestContext);
        } finally {
            deactivateRequestContext(requestContext);
        }

    }

    /** {@inheritDoc} */
    public void stopService(String serviceName, String serviceType) 
                throws ServiceException, TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">>stopService(" + "serviceName=" + serviceName
                    + ", " + "serviceType=" + serviceType + ")");
        }
        ServiceAdmin_Provider service = (ServiceAdmin_Provider) getProvider();
        RequestContext requestContext = getRequestContext(true);
        activateRequestContext(requestContext);
        // Same activate, call, deactivate order as startService, with the context deactivated even
        // on failure.
        try {
            service.stopService(serviceName, serviceType, requestContext);
        } finally {
            deactivateRequestContext(requestContext);
        }

    }

}
