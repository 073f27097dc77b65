package com.brivelio.ta.persistence.resources.dialects;

import com.brivelio.ta.persistence.resources.SqlField;

/**
 * This class is meant to serve as the super class of all subsequent RDBMS specific Dialect classes but
 * also just so that some routines that don't need to be specific to the dialect can reside in a single
 * place if needed.
 */
public class DefaultDialect  implements DBDialect {

	// Returning "NULL AS " + fieldname.
	private static final String NULL_AS = "NULL AS ";
	
	@Override
	public String getNullAsName(SqlField field) {
        // Alias wins over the relation naming; otherwise the plain column name is used, e.g. "NULL
        // AS AMT".
        String columnName;
		if (field.hasColumnAlias()) {
			columnName = field.getColumnAlias();
		} else if (field.isFetchRelField()) {
			columnName = field.getTableAlias() + "_" + field.getColumnName();
		} else {
			columnName = field.getColumnName();
		}
		return NULL_AS + columnName;
	}

	/**
	 * Adds nothing, so queries run with this dialect return all rows.
	 */
	@Override
	public void appendResultSize(StringBuffer sb, int resultCount) {
    	// No result size limit by default
	}

}
