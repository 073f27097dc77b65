/*
 * Combines several count statements into one SQL text, with a UNION ALL between neighbours in list
 * order. The constructor copies the given elements, so later changes to the caller's list are not
 * seen here.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.persistence.resources.dialects.SQLConstants;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.impl.SimpleSql;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of SQL Count Statements, joined with UNION ALL
 */
public class SQLCountStatementCollection implements SQL {
    private List sqlCountStatements = new ArrayList();

    public SQLCountStatementCollection(List sqlCountStatements) {
        this.sqlCountStatements.addAll(sqlCountStatements);
    }
    
    public int size() {
        return sqlCountStatements.size();
    }
    
    public Object get(int i) {
        return sqlCountStatements.get(i);
    }
    

    public ISqlFragmentContainer getSql() {
        SimpleSql simpleSql = new SimpleSql();
        for (int i = 0; i < sqlCountStatements.size(); i++) {
            // The separator goes before every statement except the first. For example, three
            // statements give S1 UNION ALL S2 UNION ALL S3.
            if (i > 0) {
                simpleSql.append(SQLConstants.SQLUnionType.UNION_ALL.toString());
            }
            
            // Each element must be an SQLCountStatement, or this cast throws ClassCastException.
            SQL sqlCountStatement = (SQLCountStatement) sqlCountStatements.get(i);
            simpleSql.append(sqlCountStatement.getSql());
        }

        return simpleSql;
    }
}
