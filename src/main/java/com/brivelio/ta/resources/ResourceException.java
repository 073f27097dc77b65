/*
 * Resource-layer exception whose constructors each pass their arguments to TaException, and all
 * but the Throwable-cause one also log the call at info level. ResourceContext throws the
 * (Exception, LocalizedMessage) form when creating a resource instance fails.
 */
package com.brivelio.ta.resources;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * <p>Title: ResourceException</p>
 * <p>Description: I&A Resources Exception</p>
 */
public class ResourceException extends TaException
{
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ResourceException.class.getName()));

    public ResourceException()
    {
        super();
    
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>ResourceException()"); }		
    }

    public ResourceException(String s)
    {
        super(s);
        
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>ResourceException(String s="+s+")"); }		
    }

    /**
     * noErrorLog is handed to TaException unchanged; because the constructor is protected, only
     * subclasses and code in this package can choose it.
     */
    protected ResourceException(LocalizedMessage msg, boolean noErrorLog)
    {
        super(msg, noErrorLog);
        
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>ResourceException(LocalizedMessage msg="+msg+", boolean noErrorLog = "+noErrorLog+")"); }		
    }

    public ResourceException(LocalizedMessage msg)
    {
        super(msg);
        
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>ResourceException(LocalizedMessage msg="+msg+")"); }				
    }

    public ResourceException(Exception ex, String s)
    {
        super(ex, s);
        
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>ResourceException(Exception ex="+ex+",String s="+s+")"); }		
    }

    /**
     * Keeps the original exception as the cause alongside a message key and its arguments.
     */
    public ResourceException(Exception ex, LocalizedMessage msg)
    {
        super(ex, msg);
        
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>ResourceException(Exception ex="+ex+",LocalizedMessage s="+msg+")"); }		
    }    
    /**
     * Accepts any Throwable rather than only an Exception and, unlike the other constructors,
     * writes no log line.
     */
    public ResourceException(Throwable cause, String message) {
		super(cause, message);
	}
}
