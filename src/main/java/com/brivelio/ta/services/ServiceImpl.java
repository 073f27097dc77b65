package com.brivelio.ta.services;

import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.session.Session;
import com.brivelio.ta.session.SessionException;
import com.brivelio.ta.session.SessionId;
import com.brivelio.ta.session.SessionManager;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This object provides a basic implementation of a service object.
 * 
 * <p>
 * 
 * 
 */
public abstract class ServiceImpl implements Cloneable
{
    /**
     * This logger is shared by every ServiceImpl subclass.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ServiceImpl.class.getName()));
    
    /** Service Context Object */
    private ServiceContext serviceContext;
    
    /** Service Properties Object */
    private IServiceProperties serviceProperties;
    
    /**
     * This method must be called once the object is no longer required in order to
     * release any and all held resources.
     * 
     *@throws ServiceException
     */
    public void release() throws ServiceException
    {
    }

    /**
     * This method must be overridden by all sub-classes that require an
     * initialisation of the implementation object. IProvider properties can be
     * passed to this class that represent the configuration information for this
     * service.
     * 
     *@param serviceProperties
     *@throws ServiceException
     */
    public void initialise(IServiceProperties serviceProperties) throws ServiceException
    {
    	// Subclasses that override this should call super so the properties stay reachable through
    	// getServiceProperties.
    	if (logger.isEnabledFor(Level.INFO))
        {
    		logger.info(">> initialise(IServiceProperties = "+serviceProperties);
        }
    	

        this.serviceProperties = serviceProperties;
    }

    /**
     * Every service instance must provide access to the service system either
     * through one or more provided parameters, or by means of accessing some
     * global data holder.
     * 
     *@return serviceContext
     *@throws ServiceException
     */
    protected ServiceContext getServiceContext() throws ServiceException
    {
    	if (logger.isEnabledFor(Level.INFO))
        {
    	logger.info("<< Return Protected getServiceContext() : "+serviceContext);
        }
        return serviceContext;
    }

    /**
     * Call this method if you require the serviceContext to be set.
     * <p>
     * 
     *@param serviceContext
     *@throws ServiceException
     */
    public void setServiceContext(ServiceContext serviceContext) throws ServiceException
    {
    	if (logger.isEnabledFor(Level.INFO))
        {
    	logger.info(">> setServiceContext(ServiceContext = "+serviceContext);
        }
    	
        this.serviceContext = serviceContext;
    }

    /**
     * Return a clone of underlying service implementation.
     * 
     *@return cloned Object
     */
    public Object clone()
    {
        try
        {
            // Object.clone makes a shallow copy, so the clone shares the same context and
            // properties references.
            return (ServiceImpl)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // This is unreachable because the class implements Cloneable; InternalError marks that
            // broken invariant.
            throw new InternalError();
        }
    }

    /**
     * Return the protected service properties.
     * 
     *@return serviceProperties
     */
    protected final IServiceProperties getServiceProperties()
    {
    	if (logger.isEnabledFor(Level.INFO))
        {
    	logger.info("<< Return Protected getServiceProperties() : "+serviceProperties);
        }
        return serviceProperties;
    }

    /**
     * Update the current request context with the given user.
     * 
     * A session id is created if the request context has none, and the
     * matching session is set on the current context.
     * 
     * <p>
     * 
     *@param user
     *@throws ServiceException
     *@throws SessionException
     *@throws TaContextException
     */
    protected void updateRequestContext(User user) throws ServiceException, SessionException, TaContextException
    {
    	if (logger.isEnabledFor(Level.INFO))
        {
    	logger.info(">>updateRequestContext(com.brivelio.ta.kernel.User user=" + user + ")");
        }
        RequestContext requestContext = TaContext.getCurrentRequestContext();
        if (requestContext == null)
        {
            // With no request context on this thread, one is set up on the current TaContext so
            // the steps below have something to work on.
            requestContext = TaContext.getCurrentTaContext(false).setupRequestContext(true);
        }
        
        SessionId sessionId = requestContext.getSessionId();
        if (null == sessionId)
        {
            // The application name is read and then discarded; only the host below feeds into the
            // session id.
            requestContext.getApplication().getName();
            // This throws NullPointerException if the request context has no ApplicationDetails.
            String clientHost = requestContext.getApplication().getHost();
            /* and update session */
            sessionId = SessionId.createSessionId(user.getOid(), clientHost);
            // Once stored, this session id is reused on later calls, and no new one is created
            // while it remains.
            requestContext.setSessionId(sessionId);
        }

        // The session is looked up by id, whether the id was already present or was just created.
        Session session = SessionManager.getInstance().getSession(sessionId);
        TaContext tacontext = TaContext.getCurrentTaContext();
        tacontext.setSession(session);

        // getUser must already return a UserDetails, and that existing object is updated in place
        // with the user's id and oid.
        requestContext.getUser().setName(user.getUserId());
        requestContext.getUser().setOid(user.getOid());
    }
}
