/*
 * Holds a RequestContext for JAX-RPC in/out passing and declares Serializable. Only getValue logs,
 * and it checks Level.INFO explicitly; the constructors and setValue assign without logging.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.services.RequestContext;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RequestContextHolder implements Holder, Serializable {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(RequestContextHolder.class.getName()));

    public RequestContext value;

    public RequestContextHolder() {
    }

    public RequestContextHolder(final RequestContext value) {
        this.value = value;
    }

    public void setValue(final RequestContext value) {
        this.value = value;
    }

    /**
     * Returns the stored reference itself, which is null if neither the constructor argument nor
     * setValue supplied one.
     */
    public RequestContext getValue() {

        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<< Return getValue() : " + value);
        }
        return value;
    }
}
