package com.brivelio.ta.application.bpo;

/**
 * Provides all general methods and contanst
 * common to all BPOs 
 */
public interface IBpo 
{
	/**
	 * Fragments for building SQL LIKE filters; LIKE opens a single quote that ENDLIKE closes.
	 */
	public static final String LIKE = "LIKE '";
	public static final String ENDLIKE = "'";
	public static final String COMMA = "'";
	public static final String UPPERUSERNAM = "UPPERNAME ";
	public static final String UPPERUSERID = "USERID ";
	public static final String NAME = "NAME ";
	public static final String TYPE = "TYPE ";

	/**
	 * implementatino of this method must initialise the pojo map
	 */
	public void initialise();
	
}
