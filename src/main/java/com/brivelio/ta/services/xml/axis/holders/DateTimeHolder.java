/*
 * JAX-RPC in/out holder for a DateTime value. The no-argument constructor fills value with a new
 * DateTime instead of leaving it null and logs that value. The other members read or replace the
 * field, with INFO logging.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

public final class DateTimeHolder implements Holder {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(DateTimeHolder.class.getName()));

    public DateTime value;

    public DateTimeHolder() {
        // Created before the log call, so the log line shows the initial value rather than null;
        // what a new DateTime holds is set by that class.
        value = new DateTime();
        if (logger.isInfoEnabled()) {
            logger.info(">>DateTimeHolder() value=" + value);
        }
    }

    /**
     * May store null, because nothing here replaces a null argument with a default.
     */
    public DateTimeHolder(final DateTime value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>DateTimeHolder(DateTime " + value + ")");
        }
        this.value = value;
    }

    public DateTime getValue() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getValue(DateTime ret" + value + ")");
        }
        return value;
    }

    public void setValue(final DateTime value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(DateTime " + value + ")");
        }
        this.value = value;
    }

    /**
     * Produces toString [value] from the DateTime's own string form.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(value);
        sb.append("]");
        return sb.toString();

    }
}
