package com.brivelio.ta.services;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * An exception which is thrown if a serious problem is encountered when
 * manipulating Service Properties.  These are object specific properties
 * used in the creation and management of Service objects on the Middleware.
 * 
 */
public class ServicePropertyException extends ServiceException {

    /**
     * This logger is never used in this class.
     */
    static final Logger logger
            = Logger.getLogger(LogUtils.loggerName(
                    ServicePropertyException.class.getName()));

    public ServicePropertyException() {
        super();
    }

    /**
     * Raised by ServiceProperties for null or empty property values and for adding to a property
     * that does not exist.
     */
    public ServicePropertyException(String msg) {
        super(msg);
    }

    public ServicePropertyException(LocalizedMessage msg) {
        super(msg);
    }
}
