/*
 * Wraps a single mutable float so it can be passed around and changed in place, logging each
 * access at INFO level.
 */
package com.brivelio.ta.util;

import org.apache.log4j.Logger;

public final class FloatHolder
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(FloatHolder.class.getName()));
	private float	value;
 	/**
 	 * The value keeps the float default of 0.0f.
 	 */
 	public FloatHolder()
 	{
		if (logger.isInfoEnabled())
      			logger.info(">>FloatHolder()");
  	}

 	
	public FloatHolder(float value)
	{
		
		if (logger.isInfoEnabled())
      			logger.info(">>FloatHolder(float"+value+")");
		this.value = value;
 	}

	public float getValue()
	{
		if (logger.isInfoEnabled())
      			logger.info(">>getValue(float ret "+value+")");
		return value;
   	}

	public void setValue(float value)
	{
		if (logger.isInfoEnabled())
			logger.info(">>setValue(float "+value+")");
		this.value = value;
 	}
	
	/**
	 * For a value of 1.5 this gives "toString [1.5]".
	 */
	public String toString()
	{
	    StringBuffer sb = new StringBuffer("toString [");
	    sb.append(value);
	    sb.append("]");
	    return sb.toString();
	}

}//FloatHolder
