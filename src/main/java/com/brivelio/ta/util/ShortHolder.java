/*
 * Holds one short that callers read and replace through getValue and setValue, with INFO trace
 * logging on construction, reads and writes when enabled.
 */
package com.brivelio.ta.util;

import org.apache.log4j.Logger;

/**
 * Mutable holder for a short value, allowing it to be passed by reference.
 */

public final  class ShortHolder {
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ShortHolder.class.getName()));

    private short value;



    /**
     * value keeps its field default of 0.
     */
    public ShortHolder() {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>ShortHolder()");
      }
    }

    public ShortHolder(short args) {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>ShortHolder(short " + args + ")");
      }
      value = args;
    }

    public short getValue() {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getValue(short ret " + value + ")");
      }
      return value;
    }

    public void setValue(short args) {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>setValue(short " + args + ")");
      }
      this.value = args;
    }

    /**
     * Decorated form for diagnostics, e.g. a value of 7 gives "toString [7]".
     */
    public String toString() {
      StringBuffer temp = new StringBuffer("toString [");
      temp.append(value);
      temp.append("]");
      return temp.toString();
    }

    /**
     * Bare number only, e.g. 7 gives "7". The empty appends add nothing.
     */
    public String toStringReal() {
      StringBuffer temp = new StringBuffer("");
      temp.append(value);
      temp.append("");
      return temp.toString();
    }
}
