package com.brivelio.ta.util;

import org.apache.log4j.Logger;

/**
 * A mutable boolean box, usable as an out parameter.
 */
public final class BooleanHolder
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(BooleanHolder.class.getName()));

	private boolean value;

	/**
	 * The value starts at false.
	 */
	public BooleanHolder()
	{
	}

	public BooleanHolder(boolean value)
	{
		this.value = value;
	}

	public boolean getValue()
	{
		if (logger.isInfoEnabled())
			logger.info(">>getValue(boolean ret "+value+")");
		return value;
	}

	public void setValue(boolean value)
	{
		if (logger.isInfoEnabled())
			logger.info(">>setValue(boolean "+value+")");
		this.value = value;
	}

	public String toString()
	{
		return "toString [" + value + "]";
	}

}//BooleanHolder
