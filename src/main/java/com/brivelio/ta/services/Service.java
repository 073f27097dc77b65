package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

/******************************************************************************
* This is the basic interface class that defines a service provider.
******************************************************************************/

public interface Service
{
    /**
     * A constant logger on the interface is implicitly public, static and final and is shared by
     * every implementation.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(Service.class.getName()));

    /**
     * Returns the properties this service was configured with.
     */
    IServiceProperties getServiceProperties();

    /**
    ***************************************************************************
    * Called to close down the service.
    ***************************************************************************
    */
    void release() throws ServiceException;

    /**
    ***************************************************************************
    * Called to initialise the service.  Any properties that apply to the service
    * are set through the IProvider.
    ***************************************************************************
    */
    void initialise(IProvider properties);

    /**
    ***************************************************************************
    * Called to initialise the service.  Overloaded to add the service control.
    ***************************************************************************
    */
    void initialise(IProvider properties, ServiceControl control);

    /**
    ***************************************************************************
    * Called to get the service control that allows the underlying service to be
    * stopped/started.
    ***************************************************************************
    */
    ServiceControl getServiceControl();

    /**
    ***************************************************************************
    * Returns true if service is a server service.
    ***************************************************************************
    */
    boolean isServerService();

    /**
    ***************************************************************************
    * Called to retrieve a list of service interfaces this service provides.
    ***************************************************************************
    */
    List getInterfaces();

}
