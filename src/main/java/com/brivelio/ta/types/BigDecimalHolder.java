/*
 * Mutable holder that carries a BigDecimal for in/out arguments. The public value field and the
 * accessors read and write the same reference, and every constructor and accessor logs at info
 * level.
 */
package com.brivelio.ta.types;

import com.brivelio.ta.util.LogUtils;

import java.math.BigDecimal;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

/**
 * JAX-RPC holder for in/out arguments of BigDecimal type.
 *
 */

public final class BigDecimalHolder implements Holder
{

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(BigDecimalHolder.class.getName()));

    /**
     * Public, so the value can be read and assigned directly without the accessors.
     */
    public BigDecimal value;

    public BigDecimalHolder()
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>BigDecimalHolder()");
        }
    }

    public BigDecimalHolder(BigDecimal value)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>BigDecimalHolder(BigDecimal " + value + ")");
        }
        this.value = value;
    }

    public BigDecimalHolder(double value)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>BigDecimalHolder(double " + value + ")");
        }
        // new BigDecimal(double) keeps the exact binary value of the double, so 0.1 becomes
        // 0.1000000000000000055511151231257827021181583404541015625 instead of 0.1.
        this.value = new BigDecimal(value);
    }

    public BigDecimal getValue()
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>getValue(BigDecimal ret " + value + ")");
        }
        return value;
    }

    public void setValue(BigDecimal value)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>setValue(BigDecimal " + value + ")");
        }
        this.value = value;
    }

    @Override
    public String toString()
    {
        // Prints the fully qualified class name followed by the value, e.g.
        // com.brivelio.ta.types.BigDecimalHolder[1.50].
        StringBuffer sb = new StringBuffer(this.getClass().getName() + "[");
        sb.append(value);
        sb.append("]");
        return sb.toString();
    }

}
