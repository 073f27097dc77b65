/*
 * Mutable holder for a TaBlob reference used as an in/out argument. value is public, and the
 * accessors read and write it directly with info-level logging.
 */
package com.brivelio.ta.types;

import com.brivelio.ta.util.LogUtils;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

/**
 * JAX-RPC holder for in/out arguments of TaBlob type.
 *
 */

public final class TaBlobHolder implements Holder
{

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(TaBlobHolder.class.getName()));

    public TaBlob value;

    public TaBlobHolder()
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>TaBlobHolder()");
        }
    }

    public TaBlobHolder(TaBlob value)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>TaBlobHolder(TaBlob " + value + ")");
        }
        // Stores the reference itself, so the blob object is shared with the caller rather than
        // copied.
        this.value = value;
    }

    public TaBlob getValue()
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>getValue(TaBlob ret " + value + ")");
        }
        return value;
    }

    public void setValue(TaBlob value)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>setValue(TaBlob " + value + ")");
        }
        this.value = value;
    }

    @Override
    public String toString()
    {
        // Relies on the blob's own toString, e.g. [TaBlobHolder:[TaBlobImpl of length=3]], and
        // prints null when no blob is set.
        return "[TaBlobHolder:" + this.value + "]";
    }

}
