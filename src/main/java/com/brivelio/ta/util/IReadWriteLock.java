package com.brivelio.ta.util;

import org.apache.log4j.Logger;

/**
 * Interface for classes which use a read-write lock   
 */
public interface IReadWriteLock
{
	/**
	 * A constant field on an interface, available to every implementor.
	 */
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(IReadWriteLock.class.getName()));
	
	/**
	 * Obtain a read lock
	 */
	public void readLock() throws InterruptedException;
	
	/**
	 * Obtain a write lock
	 */
	public void writeLock() throws InterruptedException;
	
	/**
	 * Done with locks
	 */
	public void done();

}//IReadWriteLock
