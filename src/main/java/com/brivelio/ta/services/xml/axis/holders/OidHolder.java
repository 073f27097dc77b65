/*
 * Keeps an Oid in the public value field. The no-argument constructor starts from a new Oid
 * instead of null, and each constructor and accessor logs the value at INFO level.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.util.LogUtils;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

/*
 * JAX-RPC holder class for passing an Oid as an in/out parameter.
 */

public final class OidHolder implements Holder {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(OidHolder.class.getName()));

    public Oid value;

    public OidHolder() {
        // Assigned before the log call, so the message reports the newly built Oid.
        value = new Oid();
        if (logger.isInfoEnabled()) {
            logger.info(">>OidHolder() value=" + value);
        }
    }

    /**
     * Stores the argument as given, so passing null leaves the holder empty even though the
     * no-argument constructor never does.
     */
    public OidHolder(final Oid value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>OidHolder(Oid " + value + ")");
        }
        this.value = value;
    }

    public Oid getValue() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getValue(Oid ret " + value + ")");
        }
        return value;
    }

    public void setValue(final Oid value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(Oid " + value + ")");
        }
        this.value = value;
    }

    /**
     * Renders toString [oid] from the Oid's own string form.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(value);
        sb.append("]");
        return sb.toString();

    }

}
