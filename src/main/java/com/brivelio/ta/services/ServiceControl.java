package com.brivelio.ta.services;

/******************************************************************************
* This interface provides access to the end user for controlling underlying
* services.
******************************************************************************/

public interface ServiceControl
{
    /**
    ***************************************************************************
    * Start underlying service.
    ***************************************************************************
    */
    public void startService() throws ServiceException;

    /**
    ***************************************************************************
    * Stop underlying service.
    *****************************************************************************
    */
    public void stopService() throws ServiceException;
    
    /**
    ***************************************************************************
    * Return true if service has been activated.
    *****************************************************************************
    */
    public boolean serviceActivated() throws ServiceException;

}
