/*
 * Wraps a single mutable int so it can be passed around and changed in place, logging each access
 * at INFO level.
 */
package com.brivelio.ta.util;

import org.apache.log4j.Logger;

public final class IntegerHolder
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(IntegerHolder.class.getName()));
	
	private int	value;
	
 	/**
 	 * The value keeps the int default of 0, which is what this log line prints.
 	 */
 	public IntegerHolder()
 	{
	     	
		if (logger.isInfoEnabled())
			logger.info(">>IntegerHolder(int "+value+")");
 	}

 	
	public IntegerHolder(int value)
	{
		if (logger.isInfoEnabled())
			logger.info(">>IntegerHolder(int "+value+")");
		this.value = value;
 	}

	public int getValue()
	{
		if (logger.isInfoEnabled())
			logger.info(">>getValue(int ret "+value+")");
		return value;
   	}

	public void setValue(int value)
	{
		if (logger.isInfoEnabled())
			logger.info(">>setValue(int "+value+")");
		this.value = value;
 	}
	/**
	 * For a value of 7 this gives "toString [7]".
	 */
	public String toString()
	{
	    StringBuffer sb = new StringBuffer("toString [");
	    sb.append(value);
	    sb.append("]");
	    return sb.toString();
	}

}//IntegerHolder
