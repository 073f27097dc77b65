package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/******************************************************************************
* This is the class definition interface for creating instances of services.
******************************************************************************/

public interface ServiceCreator
{
    /**
     * An implicitly public static constant shared by every ServiceCreator implementation.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ServiceCreator.class.getName()));
    
    /**
    ***************************************************************************
    * This method is called to create a service implementation. Two important
    * parameters are passed to the method: the service manager, and the
    * service properties.
    ***************************************************************************
    */
    ServiceImpl createServiceImpl(ServiceManager serviceManager, IServiceProperties properties) throws ServiceException;
}
