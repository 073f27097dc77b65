package com.brivelio.ta.services.local;

import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.services.ServiceContextImpl;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.services.ServiceManager;
import com.brivelio.ta.session.Session;
import com.brivelio.ta.session.SessionException;
import com.brivelio.ta.session.SessionManager;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Container for objects required during the processing of a service-wide 
 * operation. ServiceContexts may be nested below a parent context.
 * This implementation is used for LOCAL Services.
 */
public class ServiceContext
    extends ServiceContextImpl
    implements com.brivelio.ta.services.ServiceContext {
    
    static final Logger logger =
            Logger.getLogger(
                    LogUtils.loggerName(
                            ServiceContext.class.getName()));
    
    /**
     * Creates a root context bound to serviceManager. Only description and serviceManager are
     * passed to ServiceContextImpl.
     */
    public ServiceContext(
        String appName,
        String description,
        ServiceManager serviceManager)
        throws ServiceException {
        super(description, serviceManager);
    }
    
    public com.brivelio.ta.configuration.IConfigurationManager getConfiguration()
        throws ServiceException, ConfigurationException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<< Return getConfiguration() ");
        }
        // The configuration comes from the manager held by the superclass. The log line is written
        // before the lookup, so it appears even when the lookup throws.
        return getManager().getConfigurationResource();
    }
    
    /**
     * Return an interface (which allows aspects of the user’s environment to
     * be examined) of the current Session.
     * @return Session
     *  - represents the current Session
     * @throws ServiceException
     */
    public Session getSession() throws ServiceException {
        // Both TaContextException and SessionException are rewrapped with their own key, so
        // callers only ever see a ServiceException.
        try {
            Session retSession = SessionManager.getInstance().getSession();
            if (logger.isEnabledFor(Level.INFO)) {
                logger.info("<< Return getSession() : " + retSession);
            }
            return retSession;
        }catch(TaContextException e){
            throw new ServiceException(e, e.getKey());
        }catch (SessionException e) {
            throw new ServiceException(e, e.getKey());
        } 
    }
    
    /**
     * Creates a context nested below parent. No ServiceManager is passed on this path.
     */
    public ServiceContext(String description, com.brivelio.ta.services.ServiceContext parent) {
    	super(description, parent);
    }
    
}
