package com.brivelio.ta.util;

import java.util.Calendar;

import org.apache.log4j.Logger;

  /**
   *
   * Wrapper class for calendar object.
   *
   */
	public class CalendarHolder {
	/**
	 * The field is public, so it can be changed without going through setValue and its logging.
	 */
	public Calendar value;

	/**
	 * initialization.
	 *
	 */
	public CalendarHolder() {
		// The no-argument form captures the current time in the default time zone and locale at
		// construction.
		this.value = Calendar.getInstance();
		if (logger.isInfoEnabled()) logger.info(">>() value="+this.value);
	}

	/**
	 * initialization with initial value.
	 *
	 * @param value initial value of the object.
	 */
	public CalendarHolder(Calendar value) {
		if (logger.isInfoEnabled()) logger.info(">>DateHolder(Date "+value+")");
		// The Calendar is stored by reference, so later changes by the caller show through this
		// holder.
		this.value = value;
	}

	/**
	 * @return member variable 'value'.
	 */
	public Calendar getValue() {
		if (logger.isInfoEnabled()) logger.info(">>getValue(Date ret"+value+")");
		return this.value;
	}

	/**
	 * @param value member variable 'value'.
	 */
	public void setValue(Calendar value) {
		if (logger.isInfoEnabled()) logger.info(">>setValue(Date "+value+")");
		this.value = value;
	}

	/**
	 * String representation of CalendarHolder.
	 * @return String representation of CalendarHolder.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("toString [");
		sb.append(value);
		sb.append("]");
		return sb.toString();
	}

	static final Logger logger =
		Logger.getLogger(LogUtils.loggerName(CalendarHolder.class.getName()));

  }
