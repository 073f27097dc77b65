/*
 * Wraps one SqlResultSet reference that holders can read and replace, logging each construction,
 * read and write at info level.
 */
package com.brivelio.ta.persistence;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public final class SqlResultSetHolder {
	final static Logger logger = Logger.getLogger(LogUtils.loggerName(SqlResultSetHolder.class.getName()));

    private SqlResultSet value;

    public SqlResultSetHolder() {}

    public SqlResultSetHolder(SqlResultSet value) {
       // String concatenation turns a null value into "null" instead of throwing, so logging a
       // holder created empty is harmless.
       if (logger.isInfoEnabled()) {logger.info(">>SqlResultSetHolder(SqlResultSet "+value+")");}

        this.value = value;
    }

    public SqlResultSet getValue() {
       if (logger.isInfoEnabled()) {logger.info(">>getValue(SqlResultSet ret"+value+")");}
        return value;
    }

    public void setValue(SqlResultSet value) {
       if (logger.isInfoEnabled()) {logger.info(">>setValue(SqlResultSet "+value+")");}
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
