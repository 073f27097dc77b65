/*
 * Exception type for the util package: each constructor passes its key, localized message or cause
 * to TaException and then logs its arguments at info level when that level is enabled.
 */
package com.brivelio.ta.util;

import com.brivelio.ta.kernel.TaException;

import org.apache.log4j.Logger;

public class UtilException extends TaException
{
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(UtilException.class.getName()));

    /**
	 * Constructor
	 */
	public UtilException()
	{  
		// There is no explicit super call, so TaException's no-argument constructor runs before
		// this log line.
		if (logger.isInfoEnabled()) logger.info(">>UtilException()");
	}
    /**
     * Constructor
     */
    public UtilException(String key) {
    	super(key);
        if (logger.isInfoEnabled()) logger.info(">>UtilException(String "+key+")");
    }

    /**
     * Constructor
     */
    public UtilException(LocalizedMessage msg) {
    	super(msg);
        if (logger.isInfoEnabled()) logger.info(">>UtilException(LocalizedMessage "+msg+")");
    }

    /**
     * Constructor
     */
    public UtilException(Exception e, String key) {
    	// The cause comes first here, ahead of the key, matching the order TaException takes.
    	super(e, key);
        if (logger.isInfoEnabled()) logger.info(">>UtilException(Exception "+e+", String "+key+")");
     }

    /**
     * Constructor
     */
    public UtilException(Exception e, LocalizedMessage msg) {
    	super(e, msg);
        if (logger.isInfoEnabled()) logger.info(">>UtilException(Exception "+e+", LocalizedMessage "+msg+")");
    }

}
