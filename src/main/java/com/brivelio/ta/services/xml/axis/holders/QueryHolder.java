/*
 * Carries a persistence Query as a JAX-RPC in/out parameter. The no-argument constructor neither
 * logs nor sets value. The other members log through LogUtils.getSqlLog instead of the query's own
 * string form.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.util.LogUtils;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

public final class QueryHolder implements Holder {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(QueryHolder.class.getName()));

    public Query value;

    public QueryHolder() {
    }

    public QueryHolder(final Query value) {
        if (logger.isInfoEnabled()) {
            // Formats the query with LogUtils.getSqlLog; what that text contains is decided by
            // LogUtils.
            logger.info(">>QueryHolder(Query " + LogUtils.getSqlLog(value) + ")");
        }
        this.value = value;
    }

    public Query getValue() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getValue(Query ret" + LogUtils.getSqlLog(value) + ")");
        }
        return value;
    }

    public void setValue(final Query value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(Query " + LogUtils.getSqlLog(value) + ")");
        }
        this.value = value;
    }

    /**
     * Unlike the log lines, this relies on the Query's own toString.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(value);
        sb.append("]");
        return sb.toString();

    }

}
