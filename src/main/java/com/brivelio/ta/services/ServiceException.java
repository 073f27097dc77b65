package com.brivelio.ta.services;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/******************************************************************************
* Basic exception class for service exceptions. Note that all sub-classes must
* define their own constructors based on these ones provided, to enable COM
* interfaces to work with them.
******************************************************************************/
public class ServiceException extends TaException
{
    /**
     * Subclasses are expected to offer matching constructors, as the class comment notes.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ServiceException.class.getName()));

    public ServiceException()
    {
    }

    /**
     *@param s
     */
    public ServiceException(java.lang.String s)
    {
        super(s);
    }

    /**
     *@param msg
     */
    public ServiceException(LocalizedMessage msg)
    {
        super(msg);
    }

    /**
     *@param e
     *@param message
     */
    public ServiceException(java.lang.Throwable e, java.lang.String message)
    {
        super(e, message);
    }

    /**
     *@param e
     *@param msg
     */
    public ServiceException(java.lang.Throwable e, LocalizedMessage msg)
    {
        super(e, msg);
    }
}
