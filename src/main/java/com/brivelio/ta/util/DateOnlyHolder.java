/*
 * Mutable box around a single DateTime, read and replaced through getValue and setValue, with each
 * call logged at INFO when that level is enabled.
 */
package com.brivelio.ta.util;

import org.apache.log4j.Logger;

/**
 * Implementation of a DateOnlyHolder.
 */
public final class DateOnlyHolder {
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(DateOnlyHolder.class.getName()));

	/**
	 * Declared as DateTime, so setValue accepts any DateTime; nothing here strips a time part.
	 */
	private DateTime value;

	/**
	 * Default constructor.
	 */
	public DateOnlyHolder() {
		// Starts from a new DateTime rather than null.
		value = new DateTime();
		if (logger.isInfoEnabled()) {
			logger.info(">>DateTimeHolder() value=" + value);
		}
	}

	/**
	 * Constructor given a DateTime value.
	 */
	public DateOnlyHolder(DateTime value) {
		if (logger.isInfoEnabled()) {
			logger.info(">>DateTimeHolder(DateTime " + value + ")");
		}
		// Kept as given, null included.
		this.value = value;
	}

	public DateTime getValue() {
		if (logger.isInfoEnabled()) {
			logger.info(">>getValue(DateTime ret" + value + ")");
		}
		return value;
	}

	public void setValue(DateTime value) {
		if (logger.isInfoEnabled()) {
			logger.info(">>setValue(DateTime " + value + ")");
		}
		this.value = value;
	}

	public String toString() {
		// A null value prints as "toString [null]".
		StringBuffer sb = new StringBuffer("toString [");
		sb.append(value);
		sb.append("]");
		return sb.toString();
	}
}
