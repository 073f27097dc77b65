package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This object provides the means for containing and protecting contextual
 * information on a per execution thread basis.
 * <p>
 * 
 */
public class RequestContextHolder implements Serializable
{
	/**
	 * The class is Serializable, yet the static logger is not part of the serialized state.
	 */
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(RequestContextHolder.class.getName()));


    /** Request Object */
    private RequestContext value;

    /**
     * With the no-argument constructor the holder starts empty, so getValue returns null until
     * setValue is called.
     */
    public RequestContextHolder()
    {
    }

    /**
     *@param value
     */
    public RequestContextHolder(RequestContext value)
    {
        this.value = value;
    }

    /**
     *@param value
     */
    public void setValue(RequestContext value)
    {
        this.value = value;
    }

    /**
     *@return value
     */
    public RequestContext getValue()
    {
    	if (logger.isEnabledFor(Level.INFO))
        {
        // The whole RequestContext is logged through its toString at INFO.
        logger.info("<< Return getValue() : "+ value );
        }
        return value;
    }
}
