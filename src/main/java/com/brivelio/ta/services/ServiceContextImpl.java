package com.brivelio.ta.services;

import com.brivelio.ta.application.IApplication;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementation of the ServiceContext interface.
 * 
 * This is an implementation of the ServiceContext interface. The purpose
 * of this interface is to define the class type of objects that hold contextual
 * information in the system.
 * <p>
 * 
 * 
 */
public abstract class ServiceContextImpl implements ServiceContext
{
    /**
     * This hides ServiceContext.logger within this class hierarchy.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ServiceContextImpl.class.getName()));

    /** The parent context of this object */
    private ServiceContext parent;

    /** The description of the service context */
    private String contextName;

    /** The object representing the root service context */
    private ServiceManager manager;

    /**
     * This is the current request Context
     * 
     * This object represents the current application request processing
     * information.
     * <p>
     * 
     *@return RequestContext
     *@throws ServiceException
     */
    public final RequestContext getRequestContext() throws ServiceException
    {
    	 // The request context comes from TaContext's current context, not from a field of this
    	 // object, so the result depends on the calling thread's current context.
    	 if (logger.isEnabledFor(Level.INFO))
         {
        logger.info("<< Return getRequestContext()-> TaContext.getCurrentRequestContext() ");
         }
        return TaContext.getCurrentRequestContext();
    }

    /**
     * This is the description of the service context
     * 
     *@return contextName
     */
    public final String getDescription()
    {
    	 if (logger.isEnabledFor(Level.INFO))
         {
        logger.info("<< Return getDescription() : "+contextName);
         }
        return contextName;
    }

    /**
     * Return the manager object which represents the connection to the systems
     * core services.
     * 
     * This method uses the parent service context object if available to retrieve
     * the service manager.
     * 
     *@return ServiceManager
     *@throws ServiceException
     */
    public final ServiceManager getManager() throws ServiceException
    {
        // A child context always defers to its parent, so only the root context's own manager
        // field is ever returned; in a child that field stays null.
        if (null != parent)
        {
        	 if (logger.isEnabledFor(Level.INFO))
             {
               logger.info("<< Return getManager() -> parent.getManager()");
             }
            return parent.getManager();
        }
        
        if (logger.isEnabledFor(Level.INFO))
        {
           logger.info("<< Return getManager() : "+manager);
        }
        return manager;
    }

    /**
     * This provides the application name from the service manager.
     * 
     *@return the short name string
     *@throws ServiceException
     */
    public final String getApplicationName() throws ServiceException
    {
    	if (logger.isEnabledFor(Level.INFO))
        {
        	logger.info("<< Return getApplicationName() -> getManager().getApplicationName()");
        }
    	
        // This throws NullPointerException if the root context was built with a null manager.
        return getManager().getApplicationName();
    }

    /**
     * This allows hierarchical service contexts to be established.
     *@param contextName
     *@param parent
     */
    protected ServiceContextImpl(String contextName, ServiceContext parent)
    {
        // A child context has no manager of its own and reaches one through the parent chain.
        this.contextName = contextName;
        this.parent = parent;
    }

    /**
     * This allows the root service context to be established relative to a service
     * manager.
     *@param contextName
     *@param serviceManager
     */
    protected ServiceContextImpl(String contextName, ServiceManager serviceManager)
    {
        // A root context has no parent, so getManager returns this manager directly.
        this.contextName = contextName;
        this.manager = serviceManager;
    }

    /**
     *@return ServiceContext
     */
    protected final ServiceContext getParent()
    {
        return parent;
    }

    /**
     *@return IApplication
     */
    public final IApplication getApplicationObject()
    {
    	// The application comes from the Ta singleton rather than from this context or its parent.
    	IApplication retObject = Ta.getInstance().getApplication();
    	if (logger.isEnabledFor(Level.INFO))
        {
    		logger.info("<< Return getApplicationObject() : " + retObject );
        }
        return retObject;
    }
}
