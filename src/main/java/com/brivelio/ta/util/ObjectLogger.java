package com.brivelio.ta.util;

/**
 * Object logger. This interface should be implemented by
 * all leaf added node objects to defined how the object
 * is written to a log.
 * 
 * With this 'lite' interface only a single detailed log
 * is supported - but this doesn't include the XML.
 *  
 *
 */
public interface ObjectLogger {
   
	/**
	 * Writes the object to a file. The formatting is left
	 * entirely upto the implementor.
	 * 
	 *
	 * @param detailedMsg - whether to write out a detailed message - should only
	 *                      ever be written to a locally streamed log - no big
	 *                      logs to the platform logging
	 * @return  the object as a "logfile" string
	 */
	public String toLogFileString(boolean detailedMsg);
	


}
