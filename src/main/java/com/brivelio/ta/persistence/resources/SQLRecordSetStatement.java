/*
 * Produces record-set SQL from a union statement and can append a dialect-specific result-size
 * limit to it. When a query was supplied, getSql builds select, join, where and order fragments
 * from the query's join columns and hands each one to the union statement. It then returns the
 * union statement's SQL. getSqlWithResultCount starts from getSql, so it receives the same
 * additions.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.persistence.QueryJoinColumns;
import com.brivelio.ta.persistence.resources.dialects.DBDialect;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.impl.SimpleSql;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Contains data for more specific record set sql query generation.
 */
public class SQLRecordSetStatement implements SQLWithCount {

    private SQLUnionStatement sqlUnionStatement;
    /**
     * Read only in getSqlWithResultCount, where it picks the dialect; getSql never uses it.
     */
    private int dbType = 0;
    private QueryImpl recordSetQuery;

    public SQLRecordSetStatement(SQLUnionStatement sqlUnionStatement, int dbType) {
        this.dbType = dbType;
        this.sqlUnionStatement = sqlUnionStatement;
    }

    public SQLRecordSetStatement(SQLUnionStatement sqlUnionStatement, int dbType, QueryImpl recordSetQuery) {
        this(sqlUnionStatement, dbType);
        this.recordSetQuery = recordSetQuery;
    }

    @Override
    public ISqlFragmentContainer getSql() {

        // recordSetQuery is set only by the three-argument constructor. Without it there are
        // no join columns to add, so the union statement SQL is returned as is.
        if (recordSetQuery == null) {
            return sqlUnionStatement.getSql();
        }
        // All four fragment builders below read this same list and visit its join columns in list
        // order.
        List<QueryJoinColumns> queryJoinColumns = recordSetQuery.getQueryJoinColumns();

        // select columns
        String additionalSelectSQL = generateAdditionalSelectSQL(queryJoinColumns);
        sqlUnionStatement.addAdditionalSelectSQL(additionalSelectSQL);

        // joins
        String additionalJoinSQL = generateAdditionalJoinSQL(queryJoinColumns);
        sqlUnionStatement.addAdditionalJoinSQL(additionalJoinSQL);

        // where section
        String additionalWhereSQL = generateAdditionalWhereSQL(queryJoinColumns);
        sqlUnionStatement.addAdditionalWhereSQL(additionalWhereSQL);

        // order by clause
        String additionalOrderSQL = generateAdditionalOrderSQL(queryJoinColumns, null);
        // Null is passed as the root table alias on this path; the second parameter is there for
        // callers that need a replacement alias.
        sqlUnionStatement.addAdditionalOrderSQL(additionalOrderSQL);

        return sqlUnionStatement.getSql();
    }

    /**
     * Generate order by sql expression with given query join columns and root table alias.
     *
     * @param queryJoinColumns queryJoinColumns used for generating expression
     * @param rootTableAliasToUse rootTableAlias to be used to substitute to original in queryJoinColumns
     * @return String alias sql expression for appending to main sql query
     */
    static String generateAdditionalOrderSQL(List<QueryJoinColumns> queryJoinColumns, String rootTableAliasToUse) {
        StringBuilder queryJoinOrderSQL = new StringBuilder();
        List<String> aliasedOrderSqlList = Lists.newArrayList();

        for (QueryJoinColumns queryJoinColumn : queryJoinColumns) {
            //Template replacement for root table alias
            aliasedOrderSqlList.addAll(queryJoinColumn.getAliasedOrderSql(rootTableAliasToUse));
        }

        // Every entry, including the last, is followed by ", ". For example, ["a.x", "b.y DESC"]
        // yields "a.x, b.y DESC, ", and an empty list yields "".
        for (int i = 0; i < aliasedOrderSqlList.size(); i++) {
            queryJoinOrderSQL.append(aliasedOrderSqlList.get(i));
            queryJoinOrderSQL.append(", ");
        }
        return queryJoinOrderSQL.toString();
    }

    private String generateAdditionalSelectSQL(List<QueryJoinColumns> queryJoinColumns) {

        StringBuilder queryJoinSelectSQL = new StringBuilder();

        List<String> aliasedSelectSqlList = Lists.newArrayList();

        for (QueryJoinColumns queryJoinColumn : queryJoinColumns) {
            aliasedSelectSqlList.addAll(queryJoinColumn.getAliasedSelectSql());
        }

        // The leading " , " lets the text follow an existing select list. For example, ["j1.c",
        // "j2.d"] becomes " , j1.c, j2.d", while no entries give "" and add nothing.
        for (int i = 0; i < aliasedSelectSqlList.size(); i++) {
            if (i == 0) {
                queryJoinSelectSQL.append(" , ");
            }

            queryJoinSelectSQL.append(aliasedSelectSqlList.get(i));

            if (i < aliasedSelectSqlList.size() - 1) {
                queryJoinSelectSQL.append(", ");
            }
        }

        return queryJoinSelectSQL.toString();
    }

    private String generateAdditionalJoinSQL(List<QueryJoinColumns> queryJoinColumns) {

        StringBuilder additionalJoinSQL = new StringBuilder();

        // Fragments are joined with no separator, so each getJoinSql value must carry its own
        // leading spacing.
        for (QueryJoinColumns queryJoinColumn : queryJoinColumns) {
            additionalJoinSQL.append(queryJoinColumn.getJoinSql());
        }

        return additionalJoinSQL.toString();
    }

    private String generateAdditionalWhereSQL(List<QueryJoinColumns> queryJoinColumns) {

        StringBuilder queryJoinWhereSQL = new StringBuilder();


        //If WHERE SQL exists, then print
        List<String> aliasedWhereSqlList = Lists.newArrayList();

        for (QueryJoinColumns queryJoinColumn : queryJoinColumns) {
            aliasedWhereSqlList.addAll(queryJoinColumn.getWhereSql());
        }

        // Conditions are ANDed under a single WHERE. For example, ["x = ?", "y > 1"] gives " WHERE
        // x = ? AND y > 1", and an empty list gives "".
        for (int i = 0; i < aliasedWhereSqlList.size(); i++) {
            if (i == 0) {
                queryJoinWhereSQL.append(" WHERE ");
            }

            queryJoinWhereSQL.append(aliasedWhereSqlList.get(i));

            if (i < aliasedWhereSqlList.size() - 1) {
                queryJoinWhereSQL.append(" AND ");
            }
        }


        return queryJoinWhereSQL.toString();
    }

    @Override
    public ISqlFragmentContainer getSqlWithResultCount(int resultCount) {
        // Builds on getSql, so any join column additions are in place before the limit is
        // appended.
        ISqlFragmentContainer sqlFragmentContainer = getSql();
        StringBuffer sb = new StringBuffer(sqlFragmentContainer.getSql());

        // A new dialect is created from dbType on each call, and appendResultSize edits the
        // buffered text in place.
        DBDialect dbDialect = PersistenceUtils.createDBDialect(dbType);
        dbDialect.appendResultSize(sb, resultCount);

        SimpleSql sql = new SimpleSql();
        // Only the text changes, so the original parameter values are carried over in order and
        // still match their placeholders.
        sql.append(sb.toString(), sqlFragmentContainer.getParameterValues().toArray());
        return sql;
    }
}
