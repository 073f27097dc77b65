package com.brivelio.ta.util;

import org.apache.log4j.Logger;

/**
 *
 * Wrapper class for byte primitive.
 *
 *
 */
public final class ByteHolder
{

  /** byte value. */
  private byte value;

	/**
	 * byte initialization.
	 *
	 */
	public ByteHolder () {
		if (logger.isInfoEnabled()) logger.info(">>ByteHolder()");
	}

	/**
	 * byte initialization with initial value.
	 *
	 * @param value initial value of the byte.
	 */
	public ByteHolder (byte value) {
		// The log label says boolean, but the value logged is the byte passed in.
		if (logger.isInfoEnabled()) logger.info(">>ByteHolder(boolean"+value+")");
		this.value = value;
	}

	/** Accessor method for member variable 'value'.  */
	public byte getValue () {
		if (logger.isInfoEnabled()) logger.info(">>getValue(byte ret "+value+")");
		return value;
	}
	/**
	 * Mutator method for member variable 'value'.
	 *
	 * @param value value to set
	 */
	public void setValue (byte value) {
		if (logger.isInfoEnabled()) logger.info(">>setValue(byte "+value+")");
		this.value = value;
	}

	/**
	 * String representation of ByteHolder.
	 * @return String representation of ByteHolder.
	 */
	public String toString() {
		// Prints the signed decimal value, so a byte of 0xFF shows as -1.
		StringBuffer sb = new StringBuffer("toString [");
		sb.append(value);
		sb.append("]");
		return sb.toString();
	}

	static final Logger logger =
		Logger.getLogger(LogUtils.loggerName(ByteHolder.class.getName()));
}
