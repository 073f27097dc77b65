package com.brivelio.ta.persistence.resources.dialects;

import com.brivelio.ta.persistence.resources.SqlField;

/**
 * Database specific behaviour for the generation of SQL queries.
 */
public interface DBDialect {
    
	/**
	 * NULL AS in most cases is simply NULL AS, but not so with DB2, so this API is used to obtain the true SQL fragment to
	 * generate for database specific situations, such as this.
	 * @param sqlField
	 * @return the SQL fragment selecting NULL under the field's column name
	 */
	public String getNullAsName(SqlField sqlField);

	/**
	 * Appends the database specific limit on the number of returned rows to the query.
	 * 
	 * @param sb
	 * @param resultCount
	 */
    public void appendResultSize(StringBuffer sb, int resultCount);
    
}
