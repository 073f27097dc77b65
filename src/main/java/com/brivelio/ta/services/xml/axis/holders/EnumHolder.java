/*
 * Carries a TaEnum as an in/out parameter for JAX-RPC calls. The accessors read and replace the
 * public value field, with INFO-level logging on construction and access.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.util.LogUtils;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

public final class EnumHolder implements Holder {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(EnumHolder.class.getName()));

    /**
     * Null after the no-argument constructor; the other constructor and setValue store whatever
     * reference they are given.
     */
    public TaEnum value;

    public EnumHolder() {
        if (logger.isInfoEnabled()) {
            logger.info(">>EnumHolder()");
        }
    }

    public EnumHolder(final TaEnum value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>EnumHolder(Enum" + value + ")");
        }
        this.value = value;
    }

    public TaEnum getValue() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getValue(Enum ret " + value + ")");
        }
        return value;
    }

    public void setValue(final TaEnum value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(Enum " + value + ")");
        }
        this.value = value;
    }

    /**
     * Yields toString [ followed by the enum's own string form and ], or null inside the brackets
     * when nothing is held.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(value);
        sb.append("]");
        return sb.toString();
    }

}
