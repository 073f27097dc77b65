/*
 * Wraps one Query reference that holders can read and replace, which lets a query be handed out
 * and swapped after the fact. Each construction, read and write is logged at info level.
 */
package com.brivelio.ta.persistence;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public final class QueryHolder {
	final static Logger logger = Logger.getLogger(LogUtils.loggerName(QueryHolder.class.getName()));

    private Query value;

    /**
     * The no-argument constructor leaves value null until setValue is called.
     */
    public QueryHolder() {}

    public QueryHolder(Query value) {
       // The guard skips building the message, including the LogUtils.getSqlLog rendering, when
       // info logging is off.
       if (logger.isInfoEnabled()) {logger.info(">>QueryHolder(Query "+LogUtils.getSqlLog(value)+")");}

        this.value = value;
    }

    public Query getValue() {
       if (logger.isInfoEnabled()) {logger.info(">>getValue(Query ret"+LogUtils.getSqlLog(value)+")");}
        return value;
    }

    public void setValue(Query value) {
       if (logger.isInfoEnabled()) {logger.info(">>setValue(Query "+LogUtils.getSqlLog(value)+")");}
        this.value = value;
    }

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("toString [");
		sb.append(value);
		sb.append("]");
		return sb.toString();
	}
}
