package com.brivelio.ta.services;

import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.session.SessionId;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The abstract class that all Service Wrappers must extend.  It provides the 
 * common methods and attributes that abstracts services from their 
 * Middleware-specific wrapper implementation.
 * 
 * Service Developers will only see the service objects.  These wrappers will
 * be used internally to seperate the physical implementation of a Service 
 * from the Service itself.  The Wrapper holds a single IProvider which 
 * implements the actual method interface.
 */
public abstract class ServiceWrapper implements Service, Cloneable {

    static final Logger logger
            = Logger.getLogger(
                    LogUtils.loggerName(ServiceWrapper.class.getName()));

    // The Service Provider interface.
    protected IProvider provider;
    /**
     * Stays null when the one-argument initialise is used.
     */
    protected ServiceControl serviceControl;

    // Designates whether Service is running on the server or not.
    protected boolean isServerService = false;

    /**
     * Initialise the Service Wrapper with the IProvider instance
     * 
     * @param provider IProvider
     */
    public void initialise(IProvider provider) {

        this.provider = provider;
    }

    /**
     * Initialise the Service Wrapper with the IProvider instance & the 
     * ServiceControl instance, marking it as a server service.
     * 
     * @param provider IProvider
     * @param srvControl ServiceControl
     */
    public void initialise(IProvider provider, ServiceControl srvControl) {

        // Only this overload marks the wrapper as a server service. The one-argument overload
        // never resets the flag.
        this.provider = provider;
        this.serviceControl = srvControl;
        this.isServerService = true;
    }

    public Object clone() {

        try {

            // A shallow copy: the clone shares the same provider and serviceControl. A release on
            // either copy releases the provider for both, although only the released copy clears
            // its own field.
            return (ServiceWrapper) super.clone();
        }
        catch (CloneNotSupportedException e) {
            // cannot happen, the class is Cloneable
            throw new InternalError();
        }
    }

    /**
     * @return the IProvider instance.
     */
    protected final IProvider getProvider() {

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info("<< Return getProvider() " + provider);
        }

        return provider;
    }

    /**
     * @return the ServiceControl instance.
     */
    public ServiceControl getServiceControl() {

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info("<< Return getServiceControl() " + serviceControl);
        }

        return serviceControl;
    }

    /**
     * Release the reference to the Provider.
     */
    public void release() throws ServiceException {

        if (null != provider) {
            provider.release();
            // Cleared so that calling release again does nothing. After release,
            // getServiceProperties throws NullPointerException.
            provider = null;
        }
    }

    /**
     * Represents the Property Set for Interrogating Service Properties
     * 
     * @return ServiceProperties object containing the Service properties
     */
    public final IServiceProperties getServiceProperties() {

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info(
                    "<< Return getProvider() -> provider.getServiceProperties() ");
        }

        // Throws NullPointerException before initialise is called and after release.
        return provider.getServiceProperties();
    }

    /**
     * @return <code>true</code> if within the Server. 
     */
    public boolean isServerService() {
        return isServerService;
    }

    //----------------------------
    // Protected Methods
    //----------------------------

    /**
     * Gets the Context on the Service Wrapper
     * 
     * @return RequestContext
     */
    protected final RequestContext getRequestContext()
            throws ServiceException {

        return getRequestContext(false);
    }

    /**
     * Gets the Context on the Service Wrapper
     * 
     * @param userDetails boolean - whether user details are set up in the context
     * @return RequestContext
     */
    protected final RequestContext getRequestContext(boolean userDetails)
            throws ServiceException {

        RequestContext requestContext = null;

        try {
            // The setup happens on the TaContext of the current thread, so the result depends on
            // the calling thread.
            requestContext = TaContext.getCurrentTaContext()
                    .setupRequestContext(userDetails);
        }
        catch (TaContextException e) {
            // The context failure is kept as the cause under the key ERROR_INIT_REQUESTCONTEXT.
            throw new ServiceException(e,
                    "ERROR_INIT_REQUESTCONTEXT");
        }

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info("<< getRequestContext(userDetails = " + userDetails
                        + ") : " + requestContext);
        }

        return requestContext;
    }

    /**
     * Gets the session id for the current user context.
     * 
     * @return SessionId sessionId to be passed to the Kernel
     */
    protected final SessionId getSessionId()
            throws ServiceException {

        try {

            SessionId retSessionId = TaContext.getCurrentSessionId();

            if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
                logger.info("<< Return getSessionId() : " + retSessionId);
            }

            return retSessionId;
        }
        catch (TaContextException e) {
            throw new ServiceException(e,
                    "SRV_NO_SESSION_ID");
        }

    }

    /**
     * Gets the current user.
     */
    protected final User getCurrentUser()
            throws ServiceException {

        try {

            User retCurrentUser = TaContext.getCurrentUser();

            if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
                logger.info("<< Return getCurrentUser() : "
                        + retCurrentUser);
            }

            return retCurrentUser;
        }
        catch (TaContextException e) {
            throw new ServiceException(e,
                    "FAILED_TO_GET_CURRENT_USER");
        }
    }

    /**
     * Hook for activating the specified context; only logs here.
     * 
     * @param requestContext RequestContext
     */
    protected final void activateRequestContext(RequestContext requestContext)
            throws ServiceException {

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info(
                    ">> activateRequestContext(requestContext = "
                    + requestContext + ")");
        }
    }

    /**
     * Hook for deactivating the current context; only logs here.
     */
    protected final void deactivateRequestContext(RequestContext requestContext)
            throws ServiceException {

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info(">> deactivateRequestContext(requestContext = "
                        + requestContext + ")");
        }
    }

    /**
     * The derived list of interfaces that make up the 
     * Service implementation.  These will be the interfaces used at the client.
     * This base implementation returns an empty list.
     */
    public List getInterfaces() {

        // Returns a new mutable list on every call, so callers may change it without affecting
        // later calls.
        return new ArrayList();
    }
}
