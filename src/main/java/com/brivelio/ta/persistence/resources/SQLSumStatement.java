package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.persistence.resources.dialects.SQLConstants;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.impl.SimpleSql;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Container for a collection of SQL count statements whose counts are summed.
 * The DISTINCT setting is applied to every count statement in the collection
 * rather than on a per statement basis.
 */
public class SQLSumStatement implements SQL {
    private List<SQL> sqlStatements = Lists.newArrayList();

    /**
     * The given list is copied, and each count statement, including those inside a count
     * collection, takes the outer DISTINCT setting, overriding its own.
     */
    SQLSumStatement(List<SQL> sqlStatements, boolean outerDistinct) {
        this.sqlStatements.addAll(sqlStatements);

        for (int i = 0; i < sqlStatements.size(); i++) {
            Object statement = sqlStatements.get(i);
            if (statement instanceof SQLCountStatementCollection){
                SQLCountStatementCollection sqlCountStatementCollection = (SQLCountStatementCollection)statement;
                for (int j = 0; j < sqlCountStatementCollection.size(); j++) {
                    SQLCountStatement sqlCountStatement = (SQLCountStatement)sqlCountStatementCollection.get(j);
                    sqlCountStatement.setDistinct(outerDistinct);
                }
            }else{
                // Any element that is not a count collection must be an SQLCountStatement, or this
                // cast throws.
                SQLCountStatement sqlCountStatement = (SQLCountStatement) sqlStatements.get(i);
                sqlCountStatement.setDistinct(outerDistinct);
            }
        }
    }

    @Override
    public ISqlFragmentContainer getSql() {
        SimpleSql simpleSql = new SimpleSql();

        if(sqlStatements.size() > 0){ // Empty SQL when there are no statements.
            // The counts are joined with UNION ALL, so equal counts from different statements are
            // all kept before SUM adds them.
            simpleSql.append("SELECT SUM(NCOUNT) FROM(");

            simpleSql.append(SQLUnionStatement.unioniseStatements(sqlStatements, SQLConstants.SQLUnionType.UNION_ALL, false));

            simpleSql.append(")");

            // just a temp AS name
            simpleSql.append(" NCOUNT_TABLE_ALIAS");
        }

        return simpleSql;
    }

}
