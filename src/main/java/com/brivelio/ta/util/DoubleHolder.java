/*
 * Wraps a single double that callers can read and replace, so a value can be handed back through
 * an argument; constructors and both accessors log at info level.
 */
package com.brivelio.ta.util;

import org.apache.log4j.Logger;

/**
 * A holder class for holding a mutable double value
 * 
 */
public final class DoubleHolder {
	static final Logger logger = Logger
			.getLogger(LogUtils.loggerName(DoubleHolder.class.getName()));
	private double value;

	/**
	 * Leaves value at the Java default of 0.0.
	 */
	public DoubleHolder() {
		if (logger.isInfoEnabled())
            logger.info(">>DoubleHolder()");
	}

	public DoubleHolder(double value) {

		if (logger.isInfoEnabled())
            logger.info(">>DoubleHolder(double" + value + ")");

		this.value = value;
	}

	public double getValue() {

		if (logger.isInfoEnabled())
            logger.info(">>getValue(double ret " + value + ")");

		return value;
	}

	public void setValue(double value) {

		if (logger.isInfoEnabled())
            logger.info(">>setValue(double " + value + ")");

		this.value = value;
	}

	/**
	 * Wraps the value in brackets, e.g. 2.5 gives "toString [2.5]".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("toString [");
		sb.append(value);
		sb.append("]");
		return sb.toString();
	}
}
