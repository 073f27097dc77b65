/*
 * Wraps one TaEnum reference that callers can read and replace, letting a method hand a changed
 * value back through its argument; construction and both accessors log at info level.
 */
package com.brivelio.ta.util;

import com.brivelio.ta.kernel.TaEnum;

import org.apache.log4j.Logger;

/**
 * A holder class for holding a mutable enum value
 * 
 */
public final class EnumHolder
{
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(EnumHolder.class.getName()));
    private TaEnum value;

    /**
     * Leaves value null until setValue is called.
     */
    public EnumHolder()
    {
        if (logger.isInfoEnabled())
            logger.info(">>EnumHolder()");
    }

    public EnumHolder(TaEnum value)
    {

        if (logger.isInfoEnabled())
            logger.info(">>EnumHolder(Enum" + value + ")");

        this.value = value;
    }

    public TaEnum getValue()
    {

        if (logger.isInfoEnabled())
            logger.info(">>getValue(Enum ret " + value + ")");

        return value;
    }

    public void setValue(TaEnum value)
    {

        if (logger.isInfoEnabled())
            logger.info(">>setValue(Enum " + value + ")");

        this.value = value;
    }

    /**
     * Wraps the value in brackets; a null value prints as "toString [null]".
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(value);
        sb.append("]");
        return sb.toString();
    }
}
