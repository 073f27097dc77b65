/*
 * Builds an outer SELECT that wraps several union statements in an inline view named by the main
 * alias. The constructor turns off ORDER BY in each statement and builds the outer column list
 * from the first statement's union-table select fields, re-qualified by the main alias. getSql
 * then copies fields from the first statement into later ones whose base class ID differs, and
 * joins all of them with the chosen union type. getSqlWithEmptyCheck wraps that result again and
 * asks the dialect to limit it to one row.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.persistence.resources.dialects.DBDialect;
import com.brivelio.ta.persistence.resources.dialects.SQLConstants;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.impl.SimpleSql;
import com.google.common.collect.Lists;

import java.util.List;

public class SQLUnionCollectionStatement  implements SQL {
    private List<SQLUnionStatement> sqlUnionStatements = Lists.newArrayList();
    private List<SqlField> sqlFields = Lists.newArrayList();
    private String mainAlias;
    private boolean outerDistinct = false;
    private SQLConstants.SQLUnionType unionType = SQLConstants.SQLUnionType.UNION;

    /**
     * Constructor.
     * <p>
     * The alias names the inline view that wraps the unioned statements.
     */
    <T extends SQL> SQLUnionCollectionStatement(String mainAlias, List<T> sqlUnionStatements,
                                                boolean outerDistinct, SQLConstants.SQLUnionType unionType) {
        this.mainAlias = mainAlias;
        for (int i = 0; i < sqlUnionStatements.size(); i++) {
            // Every element must be a SQLUnionStatement; any other SQL implementation fails this
            // cast with a ClassCastException.
            SQLUnionStatement sqlUnionStatement = (SQLUnionStatement) sqlUnionStatements.get(i);
            // remove the order by in sub query
            sqlUnionStatement.setIncludeOrder(false);
            //Just want the first one so that we can use the select fields.
            if (i == 0) {
                List<SqlField> tempFields = sqlUnionStatement.getUnionTableSelectFields();
                for (int j = 0; j < tempFields.size(); j++) {
                    SqlField sqlField = tempFields.get(j);
                    if (!sqlFields.contains(sqlField)) {
                        String columnName;
                        // A column alias takes precedence, because that is the name the inner view
                        // exposes; a field aliased ALIAS5_NAME becomes an outer field named
                        // ALIAS5_NAME on the main alias.
                        if (sqlField.hasColumnAlias()) {
                            columnName = sqlField.getColumnAlias();
                        } else {
                            columnName = sqlField.getColumnName();
                        }
                        SqlField newField = new SqlField(columnName, this.mainAlias);
                        sqlFields.add(newField);
                    }
                }
            }
            this.sqlUnionStatements.add(sqlUnionStatement);
        }
        this.unionType = unionType;
        this.outerDistinct = outerDistinct;
    }

    /**
     * @see SQL#getSql()
     */
    public ISqlFragmentContainer getSql() {
        SimpleSql simpleSql = new SimpleSql();
        simpleSql.append("SELECT ");
        if (outerDistinct) {
            simpleSql.append(" DISTINCT ");
        }

        //Outer Column List.
        for (int i = 0; i < sqlFields.size(); i++) {
            SqlField sqlField = sqlFields.get(i);
            simpleSql.append(sqlField.getSql());
            if (i < sqlFields.size() - 1) {
                simpleSql.append(", ");
            }
        }

        simpleSql.append(" FROM (");
        // The first statement acts as the base. Each later statement with a different base class
        // ID receives the base's main, extension and relation fields, re-aliased to its own main
        // alias. This has to run before unionising, because each statement's getSql reads those
        // fields again.
        int baseClassId = -1;
        SQLUnionStatement baseSQLUnionStatement = null;
        for (int i = 0; i < sqlUnionStatements.size(); i++) {
            SQLUnionStatement sqlUnionStatement = sqlUnionStatements.get(i);
            if (i == 0) {
                baseClassId = sqlUnionStatement.getBaseClassId();
                baseSQLUnionStatement = sqlUnionStatement;
            } else {
                if (sqlUnionStatement.getBaseClassId() != baseClassId) {
                    baseSQLUnionStatement.updateSQLUnionStatement(sqlUnionStatement);
                }
            }
        }
        // No braces are placed around the statements, so they are joined directly with the union
        // keyword.
        simpleSql.append(SQLUnionStatement.unioniseStatements(sqlUnionStatements, unionType, false));
        simpleSql.append(") ");
        simpleSql.append(mainAlias);
        return simpleSql;
    }

    String getSqlWithEmptyCheck(int dbType) {
        DBDialect dbDialect = PersistenceUtils.createDBDialect(dbType);
        StringBuffer sql = new StringBuffer("SELECT 1 FROM ");
        sql.append("(").append(getSql()).append(") ").append("EMPTYCHECKTABLE");
        // A result size of 1 means the database needs only one row to show the union is not empty.
        dbDialect.appendResultSize(sql, 1);
        return sql.toString();
    }
}
