/*
 * Runtime exception for date problems that logs itself at ERROR level, with its stack trace, as
 * soon as it is constructed, whether or not it is later thrown.
 */
package com.brivelio.ta.util;

import com.brivelio.ta.common.util.CommonLogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * This will be thrown for date problems.
 */
public class DateException extends LocalizedRuntimeException {
    
    static final Logger logger = Logger.getLogger(CommonLogUtils.loggerName(DateException.class.getName()));

    /**
     * Each constructor first hands its arguments to LocalizedRuntimeException, so the logged entry
     * already carries the bundle key or LocalizedMessage and any cause.
     */
    public DateException() {
        super();
        if (logger.isEnabledFor(Level.ERROR)) {
            logger.error("DateException",this);
        }   
    }

    public DateException(String bundleKey) {
        super(bundleKey); 
        if (logger.isEnabledFor(Level.ERROR)) {
            logger.error("DateException ", this);
        }
    }

    public DateException(LocalizedMessage lm) {
        super(lm); 
        if (logger.isEnabledFor(Level.ERROR)) {
            logger.error("DateException ", this);
        }
    }

    /**
     * The cause comes before the key here, the reverse of the key-only form above.
     */
    public DateException(Exception cause, String bundleKey) {
        super(cause, bundleKey); 
        if (logger.isEnabledFor(Level.ERROR)) {
            logger.error("DateException ", this);
        }
    }

    public DateException(Exception cause, LocalizedMessage lm) {
        super(cause, lm); 
        if (logger.isEnabledFor(Level.ERROR)) {
            logger.error("DateException ", this);
        }
    }
}
