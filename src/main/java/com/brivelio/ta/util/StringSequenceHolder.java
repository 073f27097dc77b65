/*
 * Holds one mutable String array so a method can return a sequence through an argument. The array
 * is stored and returned by reference, not copied, so element changes made through either side are
 * seen by the other. The no-argument constructor starts it as an empty array.
 */
package com.brivelio.ta.util;

import org.apache.log4j.Logger;

public final class StringSequenceHolder {

	static final Logger logger = Logger.getLogger(LogUtils.loggerName(StringSequenceHolder.class
			.getName()));

	private String[] value;

	public StringSequenceHolder() {
		if (logger.isInfoEnabled()) {
			logger.info(">>StringSequenceHolder()");
		}
		value = new String[0];
	}

	public StringSequenceHolder(String[] value) {
		if (logger.isInfoEnabled()) {
			logger.info(">>StringSequenceHolder(" + value + ")");
		}
		this.value = value;
	}

	public String[] getValue() {
		if (logger.isInfoEnabled()) {
			logger.info(">>getValue(String[] ret " + value + ")");
		}

		return value;
	}

	public void setValue(String[] value) {
		if (logger.isInfoEnabled()) {
			logger.info(">>setValue(String[]" + value + ")");
		}
		this.value = value;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("toString [");
		// Appending the array gives its default Object form, type and hash, not its elements; the
		// log lines above print the same form.
		sb.append(value);
		sb.append("]");
		return sb.toString();
	}
}
