/*
 * JAX-RPC in/out holder for an array of Oid values. The no-argument constructor starts with a
 * zero-length array, and the accessors read or swap the whole array reference with INFO logging.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.util.LogUtils;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

public final class OidSequenceHolder implements Holder {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(OidSequenceHolder.class.getName()));

    public Oid[] value;

    public OidSequenceHolder() {
        if (logger.isInfoEnabled()) {
            logger.info(">>OidSequenceHolder()");
        }
        // A zero-length array lets callers loop over value without a null check until another
        // array is assigned.
        value = new Oid[0];
    }

    public OidSequenceHolder(final Oid[] value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>OidSequenceHolder(" + value + ")");
        }
        // Keeps the caller's array itself, so later writes to its elements show through the
        // holder.
        this.value = value;
    }

    public Oid[] getValue() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getValue(Oid[] ret " + value + ")");
        }
        return value;
    }

    public void setValue(final Oid[] value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(Oid[]" + value + ")");
        }
        this.value = value;
    }

    /**
     * Appending an array uses its default Object string form, made of type and identity hash, not
     * the Oid elements.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(value);
        sb.append("]");
        return sb.toString();

    }

}
