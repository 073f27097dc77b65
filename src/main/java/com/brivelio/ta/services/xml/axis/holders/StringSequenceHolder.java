/*
 * Wraps a String array so a web service call can pass it as an in/out or out parameter. Callers
 * read and replace the public value field directly or through getValue and setValue. Each
 * constructor and accessor logs at info level when that level is enabled.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.util.LogUtils;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

public final class StringSequenceHolder implements Holder {

	/** Field logger           */
	static final Logger logger = Logger.getLogger(LogUtils
	            .loggerName(StringSequenceHolder.class.getName()));
	
	/** Field value           */
	public String[] value;

	public StringSequenceHolder() {
	    if (logger.isInfoEnabled())
		logger.info(">>StringSequenceHolder()");
	    // The default is an empty array rather than null, so a new holder starts with a value of
	    // length zero.
	    value = new String[0];
	}

	public StringSequenceHolder(String[] value) {
	    if (logger.isInfoEnabled())
		logger.info(">>StringSequenceHolder(" + value + ")");
	    this.value = value;
	}
	
	public String[] getValue() {
	    if (logger.isInfoEnabled())
		logger.info(">>getValue(String[] ret " + value + ")");
	    return value;
	}

	public void setValue(String[] value) {
	    if (logger.isInfoEnabled())
		logger.info(">>setValue(String[]" + value + ")");
	    this.value = value;
	}
	
	public String toString() {
	    StringBuffer sb = new StringBuffer("toString [");
	    sb.append(value);
	    sb.append("]");
	    return sb.toString();
	}

}
