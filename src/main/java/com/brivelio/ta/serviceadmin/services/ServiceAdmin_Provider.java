/*
 * Has the same two calls as the operations interface plus a RequestContext; ServiceAdmin_Service
 * calls the acceptor through this interface, and the acceptor drops the context before reaching
 * the implementation.
 */
package com.brivelio.ta.serviceadmin.services;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.RequestContext;
import com.brivelio.ta.services.ServiceException;

/**
 * 
 * <p>
 * Provider interface
 * </p>
 * 
 */
public interface ServiceAdmin_Provider {
    public void startService(String serviceName, String serviceType,
            RequestContext requestContext) throws ServiceException, TaException;

    public void stopService(String serviceName, String serviceType,
            RequestContext requestContext) throws ServiceException, TaException;

}
