package com.brivelio.ta.persistence.resources;

/**
 * This interface is used to define how we wish to write null data for a given sqlfield.
 */


public interface NullAsStradegy {

	/**
	 * Get the string (in standard SQL syntax) you wish to use as a replacement for the
	 * field in question.
	 *
	 * @param field The SQLfield being written to.
	 * @return The inlined SQL string value you want to put in instead of 'null'
	 */
	String getNullAsName(SqlField field);

}
