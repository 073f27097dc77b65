/*
 * Holds one Money amount for JAX-RPC in/out parameter passing. The public value field is read and
 * replaced either directly or through accessors that log at INFO level when it is enabled.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.util.LogUtils;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

public final class MoneyHolder implements Holder {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(MoneyHolder.class.getName()));

    /**
     * Null after the no-argument constructor; the other constructor and setValue store the
     * reference they receive.
     */
    public Money value;

    public MoneyHolder() {
        if (logger.isInfoEnabled()) {
            logger.info(">>MoneyHolder()");
        }
    }

    public MoneyHolder(final Money value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>MoneyHolder(Money " + value + ")");
        }
        this.value = value;
    }

    public Money getValue() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getValue(Money ret " + value + ")");
        }
        return value;
    }

    public void setValue(final Money value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(Money " + value + ")");
        }
        this.value = value;
    }

    /**
     * Wraps the amount's own string form as toString [amount], with null shown when no amount is
     * held.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(value);
        sb.append("]");
        return sb.toString();

    }

}
