/*
 * Declares a Service whose behaviour comes from ServiceWrapper, adding a class logger and a
 * service type field.
 */
package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Adapter class for basic services.
 * <p>
 * 
 * 
 */
public class ServiceAdapter extends ServiceWrapper implements Service
{
    /**
     * Named through LogUtils from this class's name, like the other service loggers.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ServiceAdapter.class.getName()));

    private Class serviceType;

}
