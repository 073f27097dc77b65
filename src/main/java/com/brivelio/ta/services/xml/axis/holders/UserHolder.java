/*
 * Carries a User across a web service call as an in/out or out parameter. The public value field
 * is read and replaced directly or through getValue and setValue, and each of these logs at info
 * level when enabled.
 */
package com.brivelio.ta.services.xml.axis.holders;

import com.brivelio.ta.kernel.User;
import com.brivelio.ta.util.LogUtils;

import javax.xml.rpc.holders.Holder;

import org.apache.log4j.Logger;

public final class UserHolder implements Holder {

	/** Field logger           */
	static final Logger logger = Logger.getLogger(LogUtils
	            .loggerName(UserHolder.class.getName()));
	
	/** Field value           */
	public User value;

	public UserHolder() {
	    if (logger.isInfoEnabled())
		logger.info(">>UserHolder()");
	    // The no-argument constructor fills value with a new User instead of leaving it null, then
	    // logs that new instance.
	    value = new User();
	    if (logger.isInfoEnabled())
		logger.info(">>UserHolder() value=" + value);
	}

	public UserHolder(User value) {
	    if (logger.isInfoEnabled())
		logger.info(">>UserHolder(User " + value + ")");
	    this.value = value;
	}
	
	public User getValue() {
	    if (logger.isInfoEnabled())
		logger.info(">>getValue(User ret " + value + ")");
	    return value;
	}

	public void setValue(User value) {
	    if (logger.isInfoEnabled())
		logger.info(">>setValue(User " + value+ ")");
	    this.value = value;
	}
	
	public String toString() {
	    StringBuffer sb = new StringBuffer("toString [");
	    sb.append(value);
	    sb.append("]");
	    return sb.toString();
	}

}
