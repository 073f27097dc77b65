/*
 * Keeps a SqlResultSet in the public value field for JAX-RPC parameters that the callee may
 * replace. The no-argument constructor leaves it null without logging, and the other members log
 * the value at INFO level when it is enabled.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.util.LogUtils;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

/*
 * JAX-RPC holder class for passing a SqlResultSet as an in/out parameter.
 */

public final class SqlResultSetHolder implements Holder {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(SqlResultSetHolder.class.getName()));

    /**
     * The reference is stored as given by the constructor or setValue, and it may be null.
     */
    public SqlResultSet value;

    public SqlResultSetHolder() {
    }

    public SqlResultSetHolder(final SqlResultSet value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>SqlResultSetHolder(SqlResultSet " + value + ")");
        }
        this.value = value;
    }

    public SqlResultSet getValue() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getValue(SqlResultSet ret" + value + ")");
        }
        return value;
    }

    public void setValue(final SqlResultSet value) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(SqlResultSet " + value + ")");
        }
        this.value = value;
    }

    /**
     * Renders toString [value] from the result set's own string form, or null in the brackets when
     * nothing is held.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(value);
        sb.append("]");
        return sb.toString();

    }
}
