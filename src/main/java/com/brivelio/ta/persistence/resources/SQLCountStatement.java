/*
 * Adapts an SQLStatement to the SQL interface: getSql returns the wrapped statement's SQL
 * unchanged, and setDistinct forwards its flag to setDistinctQuery on that same statement.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;

/**
 * Base class for SQL Count Statements
 */
public class SQLCountStatement implements SQL {

    private SQLStatement sqlStatement;

    SQLCountStatement(SQLStatement sqlStatement) {
        this.sqlStatement = sqlStatement;
    }

    @Override
    public ISqlFragmentContainer getSql() {
        return sqlStatement.getSql();
    }

    public void setDistinct(boolean distinct) {
        sqlStatement.setDistinctQuery(distinct);
        
    }
    
}
