package com.brivelio.ta.util;

/**
 * Implemented by exceptions that can report the id and host of their root cause.
 */
public interface ExceptionIdentity 
{
	/**
	 * Helper method to get the id of the root cause.
	 * @return the root case id.
	 */	
	public int getRootCauseID();
	
	/**
	 * Helper method to get the host of the root cause.
	 * @return the root cause host. 
	 */
	public String getRootCauseHost();

}
