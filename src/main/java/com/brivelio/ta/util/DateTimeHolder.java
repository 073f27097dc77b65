package com.brivelio.ta.util;

import org.apache.log4j.Logger;

/**
 * A holder class for holding a mutable dateTime value.
 */
public final class DateTimeHolder
{
    static final Logger logger = Logger
            .getLogger(LogUtils.loggerName(DateTimeHolder.class.getName()));
    private com.brivelio.ta.util.DateTime value;

    /** Creates a new instance of DateTimeHolder. */
    public DateTimeHolder()
    {
        // The no-argument form holds the current date and time, not null.
        value = new DateTime();

        if (logger.isInfoEnabled())
            logger.info(">>DateTimeHolder() value=" + value);
    }

    /**
     * Creates a new instance of DateTimeHolder
     * @param value
     */
    public DateTimeHolder(com.brivelio.ta.util.DateTime value)
    {
        if (logger.isInfoEnabled())
            logger.info(">>DateTimeHolder(DateTime " + value
                    + ")");

        // Stores the given reference without copying it, and null is accepted.
        this.value = value;
    }

    /**
     * accessor
     * @return DateTime value
     */
    public com.brivelio.ta.util.DateTime getValue()
    {
        if (logger.isInfoEnabled())
            logger.info(">>getValue(DateTime ret" + value
                    + ")");

        return value;
    }

    /**
     * setter
     * @param value
     */
    public void setValue(com.brivelio.ta.util.DateTime value)
    {
        if (logger.isInfoEnabled())
            logger.info(">>setValue(DateTime "
                            + value + ")");

        // Replaces the held reference; later changes to the passed object show through getValue.
        this.value = value;
    }

    /**
     * to string
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(value);
        sb.append("]");
        return sb.toString();
    }
}
