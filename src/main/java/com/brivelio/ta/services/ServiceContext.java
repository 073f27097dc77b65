package com.brivelio.ta.services;

import com.brivelio.ta.application.IApplication;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.session.Session;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * This object represent the class type of objects that hold contextual
 * information in the system.
 * <p>
 * 
 * 
 */
public interface ServiceContext
{
    /**
     * An implicitly public static constant shared by every ServiceContext implementation.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ServiceContext.class.getName()));

    /**
     * This object provides the method of isolating application and service
     * specific logic from basic service dependencies.
     * 
     *@return IConfigurationManager
     *@throws ServiceException
     *@throws ConfigurationException
     */
    IConfigurationManager getConfiguration() throws ServiceException, ConfigurationException;

    /**
     *@return ServiceManager
     *@throws ServiceException
     */
    ServiceManager getManager() throws ServiceException;

    /**
     *@return Session
     *@throws ServiceException
     */
    Session getSession() throws ServiceException;

    /**
     *@return Application name as String
     *@throws ServiceException
     */
    String getApplicationName() throws ServiceException;

    /**
     *@return IApplication
     */
    IApplication getApplicationObject();

    /**
     *@return RequestContext
     *@throws ServiceException
     */
    RequestContext getRequestContext() throws ServiceException;
}
