/*
 * Wraps one TaBusinessEntity in a mutable public field, so that JAX-RPC, through the Holder marker
 * interface, can pass it as an in/out parameter whose value the callee may replace. The accessors
 * read and write that same field. Each constructor and accessor logs its argument or result at
 * INFO level when that level is enabled.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.util.LogUtils;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

public final class BusinessEntityHolder implements Holder {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(BusinessEntityHolder.class.getName()));

    /**
     * Public, as the JAX-RPC holder convention requires; the no-argument constructor leaves it
     * null.
     */
    public TaBusinessEntity value;

    public BusinessEntityHolder() {
        if (logger.isInfoEnabled()) {
            logger.info(">>BusinessEntity()");
        }
    }

    public BusinessEntityHolder(final TaBusinessEntity value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>BusinessEntity(BusinessEntity " + value + ")");
        }
        this.value = value;
    }

    public TaBusinessEntity getValue() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getValue(BusinessEntity ret " + value + ")");
        }
        return value;
    }

    public void setValue(final TaBusinessEntity value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(BusinessEntity" + value + ")");
        }
        this.value = value;
    }

    /**
     * Renders as toString [value], and prints null inside the brackets when no entity is held.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(value);
        sb.append("]");
        return sb.toString();

    }
}
