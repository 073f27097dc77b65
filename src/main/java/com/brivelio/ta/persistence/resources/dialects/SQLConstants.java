/*
 * Collects SQL type names and keyword fragments used when building queries, plus an enum for the
 * two union forms. Fragments such as WHERE, ORDER and JOIN carry their own surrounding spaces so
 * they can be concatenated directly; type names do not.
 */
package com.brivelio.ta.persistence.resources.dialects;

/**
 * SQL query constants. These should generally be DB independent unless mentioned
 * otherwise.
 */
public interface SQLConstants
{
	// SQL datatypes and keywords
	public static final String DECIMAL = "DECIMAL";
	public static final String BLOB = "BLOB";
	public static final String SMALLINT = "SMALLINT";
	public static final String CLOB = "CLOB";
	public static final String XML = "XML";
	public static final String TIMESTAMP = "TIMESTAMP";
	public static final String BIGINT = "BIGINT";
	public static final String INTEGER = "INTEGER";
	/**
	 * One-character VARCHAR that DB2Dialect uses as the cast type for null string and char
	 * columns.
	 */
	public static final String VARCHAR_1 = "VARCHAR(1)";
	public static final String ASC = "ASC";
	public static final String DESC = "DESC";
	public static final String WHERE = " WHERE ";
	public static final String ORDER = " ORDER BY ";
	public static final String JOIN = " JOIN ";
	public static final String UPPER = "UPPER";
	
	/**
	 * Union types
	 */
	public enum SQLUnionType 
	{
		UNION(" UNION "),
		UNION_ALL(" UNION ALL ");
		
		//Private properties
	    private String unionType = null;

		// constructor	    
	    SQLUnionType(String unionType) {
	        this.unionType = unionType;
	    }

	    @Override
	    public String toString() {
	        // Returns the space-padded SQL text, so a value can be concatenated straight into a
	        // query string.
	        return unionType;
	    }

	}
}
