package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.persistence.resources.dialects.DBDialect;
import com.brivelio.ta.persistence.resources.dialects.SQLConstants;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.impl.SimpleSql;
import com.brivelio.ta.util.LogUtils;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Builds one SQL statement from several class-level statements by unioning them and selecting a
 * shared column set from the resulting view.
 */
final class SQLUnionStatement implements SQLWithCount {
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(SQLUnionStatement.class.getName()));

    /**
     * The name of the view for unionising.
     */
    public static final String UNIONTABLE = "UNIONTABLE";

    public static final String NO_IDENTIFIER = "NO_IDENTIFIER";

    /**
     * The order attributes.
     */
    private List<QueryOrder> orderFields = Lists.newArrayList();

    /**
     * The union type.
     */
    private SQLConstants.SQLUnionType type = SQLConstants.SQLUnionType.UNION;

    /**
     * The query type.
     */
    private int queryType = 0;

    /**
     * The sql statements.
     */
    private List<SQLStatement> sqlStatements = Lists.newArrayList();

    /**
     * The standard fields.
     */
    private List<SqlField> standardFields = Lists.newArrayList();

    /**
     * The main fields.
     */
    private List<SqlField> mainFields = Lists.newArrayList();

    /**
     * The rel fields.
     */
    private List<SqlField.RelSqlField> relFields = Lists.newArrayList();

    /**
     * The extension fields.
     */
    private List<SqlField> extensionFields = Lists.newArrayList();

    /**
     * The union table select fields.
     */
    private List<SqlField> uniontableSelectFields = Lists.newArrayList();

    /**
     * The main table's alias.
     * <p/>
     */
    private String mainAlias = "";

    /**
     * The identifier.
     */
    private String identifier = UNIONTABLE;

    private DBDialect dbDialect = null;

    private DuplicatesMap duplicatesMap;

    public List<Integer> mappedClassIds = Lists.newArrayList();

    /*
   * Class ID of this statment is used as for base class in the union collection statment
   */
    private int baseClassId = -1;

    private String additionSelectSql;

    private String additionWhereSql;

    private String additionJoinSql;

    private String additionOrderSql;

    private boolean includeOrder = true;

    /**
     * Constructor for creating one abstract class. All types are the same, that is, UNION_ALL.
     *
     * @param sqlStatements     The sql statements list.
     * @param identifier        The identifier name.
     * @param type              The UnionType.
     * @param queryType         The query type.
     * @param mainAlias         The main table's alias.
     * @param dbType            The database type.
     * @param orderFields       The order attributes.
     * @param duplicatesMap     The map containing duplicated attributes.
     * @param queryMainClassId The main class ID for query.
     */
    public SQLUnionStatement(List<SQLStatement> sqlStatements, String identifier, SQLConstants.SQLUnionType type, int queryType,
                             String mainAlias, int dbType,
                             List<QueryOrder> orderFields, DuplicatesMap duplicatesMap, int queryMainClassId) {
        // The requested union type is only logged; statements built this way are always joined
        // with UNION_ALL.
        this(identifier, SQLConstants.SQLUnionType.UNION_ALL, queryType, mainAlias, dbType);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> SQLUnionStatement(sqlStatements = " + LogUtils.getSqlLog(sqlStatements)
                    + ", identifier = " + identifier
                    + ", type = " + type + ", queryType = " + queryType + ","
                    + "mainAlias = " + mainAlias + ", dbType = " + dbType + ", orderFields = " + orderFields
                    + ", duplicatesMap = " + duplicatesMap + ", queryMainClassId = " + queryMainClassId
                    + "," + "resultCount=" + ")");
        }
        this.duplicatesMap = duplicatesMap;
        for (int i = 0; i < sqlStatements.size(); i++) {
            SQLStatement sqlStatement = sqlStatements.get(i);
            addSQLStatement(sqlStatement);
        }
        // Must run after all statements are added so the shared column list covers every field
        // collected.
        preProcessSql();
        addOrderFields(orderFields);
        baseClassId = queryMainClassId;
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(" << createSQLUnionStatement, sql=" + LogUtils.getSqlLog(getSql()));
        }
    }

    /**
     * Constructor with identifier, mainAlias, dbType and type.
     * <p>
     * The main alias is stored in upper case.
     */
    public SQLUnionStatement(String identifier, SQLConstants.SQLUnionType type, int queryType, String mainAlias, int dbType) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> SQLUnionStatement(identifier = " + identifier + ", type = " + type + ", queryType = " + queryType + ","
                    + "mainAlias = " + mainAlias + ", dbType = " + dbType + ")");
        }
        this.identifier = identifier;
        this.type = type;
        this.queryType = queryType;
        // Stored in upper case so comparisons with table aliases in mapUnionTableAtts and getOrder
        // match; callers must pass upper-case aliases there.
        this.mainAlias = mainAlias.toUpperCase();
        this.dbDialect = PersistenceUtils.createDBDialect(dbType);
    }

    public void addOrderFields(List<QueryOrder> orderFields) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> addOrderFields(orderFields = " + orderFields + ")");
        }
        this.orderFields.addAll(orderFields);
    }

    /**
     * Joins the statements with the given union type.
     * <p>
     * Used by SQLUnionCollectionStatement too.
     */
    public static <T extends SQL> ISqlFragmentContainer unioniseStatements(List<T> sqlStatements,
                                                                               SQLConstants.SQLUnionType type, boolean includeBraces) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> unioniseStatements(sqlStatements = " + LogUtils.getSqlLog(sqlStatements)
                    + ", type = " + type + ", includeBraces = " + includeBraces + ")");
        }
        SimpleSql simpleSql = new SimpleSql();
        for (int i = 0; i < sqlStatements.size(); i++) {
            if (i > 0) {
                // The union keyword goes between statements only, so one statement yields no
                // keyword and an empty list yields an empty fragment.
                simpleSql.append(type.toString());
            }
            if (includeBraces) {
                simpleSql.append("(");
            }
            simpleSql.append(sqlStatements.get(i).getSql());
            if (includeBraces) {
                simpleSql.append(")");
            }
        }
        return simpleSql;
    }

    /**
     * @see SQL#getSql()
     */
    public ISqlFragmentContainer getSql() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> getSql()");
        }
        ISqlFragmentContainer sqlContainer = buildSqlFragmentContainer();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< getSql(), return = " + LogUtils.getSqlLog(sqlContainer.getSql()));
        }
        return sqlContainer;
    }

    ISqlFragmentContainer buildSqlFragmentContainer() {
        SimpleSql simpleSql = new SimpleSql();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> getSqlAsStringBuffer()");
        }
        StringBuilder sb = new StringBuilder();
        // Rebuilds the shared column list and reformats each statement on every call, so fields
        // added since construction are picked up.
        preProcessSql();

        // NO_IDENTIFIER emits the unioned statements without the outer SELECT ... FROM ( ... )
        // wrapper and without the view alias.
        if (identifier.equals(NO_IDENTIFIER) == false) {
            sb.append("SELECT ");
            for (int i = 0; i < uniontableSelectFields.size(); i++) {
                SqlField sqlField = uniontableSelectFields.get(i);
                sb.append(sqlField.getSql());
                if (i < uniontableSelectFields.size() - 1) sb.append(", ");
            }

            appendAdditionalSelectColumns(sb);
            sb.append(" FROM (");
        }

        simpleSql.append(sb.toString());

        boolean lastAppended = false;
        for (int i = 0; i < sqlStatements.size(); i++) {
            SQLStatement currentStatement = sqlStatements.get(i);
            if (!currentStatement.isAbstract()) {
                ISqlFragmentContainer sqlFragmentContainer = currentStatement.getSql();
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("appending " + LogUtils.getSqlLog(sqlFragmentContainer));
                }
                // The union keyword is placed before every non-abstract statement after the first
                // one appended, so abstract statements never leave a stray keyword.
                if (lastAppended) {
                    simpleSql.append(type.toString());
                }
                lastAppended = true;
                simpleSql.append(sqlFragmentContainer);
            } else if (currentStatement.isAbstract() && sqlStatements.size() <= 1) {
                //If we are here it means there is a single statement that is abstract.
                //write a blank meaning no results should be returned.
                return new SimpleSql();
            }
        }
        if (!lastAppended && !sqlStatements.isEmpty()) {
            //all statements are abstract, so no results should be returned.
            return new SimpleSql();
        }
        sb = new StringBuilder();
        if (identifier.equals(NO_IDENTIFIER) == false) {
            sb.append(") " + identifier);
        }

        appendAdditionalJoinSQL(sb);
        appendAdditionalWhereSQL(sb);
        // Query type 1 and a switched-off order flag both suppress ORDER BY; extra order SQL is
        // placed before the generated order columns.
        if (queryType != BaseQuery.QUERY_COUNT && includeOrder) {
            sb.append(" ORDER BY ");
            appendAdditionalOrderSQL(sb);
            sb.append(getOrder());
        }

        simpleSql.append(sb.toString());

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< getSqlAsStringBuffer(), return = " + LogUtils.getSqlLog(simpleSql));
        }
        return simpleSql;
    }

    /**
     * Creates the Sql.
     * <p/>
     * Wraps the SQL Text in 'SELECT 1 FROM (...)' and appends DBMS specific
     * trailer.
     *
     * @return ISqlFragmentContainer SQL sql
     */
    ISqlFragmentContainer getSqlWithEmptyCheck() {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> getSqlWithEmptyCheck()");
        }
        // Sets the flag permanently, so later getSql calls on this object also omit ORDER BY.
        includeOrder = false;
        SimpleSql sql = new SimpleSql();

        ISqlFragmentContainer sqlContainer = buildSqlFragmentContainer();
        // An empty fragment (single abstract statement) gives an empty result rather than a SELECT
        // 1 wrapper.
        if (!sqlContainer.isEmpty()) {
            StringBuffer sqlBuffer = new StringBuffer("SELECT 1 FROM ");
            sqlBuffer.append("(").append(sqlContainer.getSql()).append(") ").append("EMPTYCHECKTABLE");
            dbDialect.appendResultSize(sqlBuffer, 1);
            sql.append(sqlBuffer.toString(), sqlContainer.getParameterValues().toArray());
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< getSqlWithEmptycheck(), return = " + LogUtils.getSqlLog(sql.toString()));
        }
        return sql;
    }

    void addAdditionalJoinSQL(String additionJoinSql) {
        this.additionJoinSql = additionJoinSql;
    }


    private void appendAdditionalJoinSQL(StringBuilder sb) {
        if (!Strings.isNullOrEmpty(additionJoinSql)) {
            sb.append(additionJoinSql);
        }
    }

    void addAdditionalSelectSQL(String additionSelectSql) {
        this.additionSelectSql = additionSelectSql;
    }


    private void appendAdditionalSelectColumns(StringBuilder sb) {
        if (!Strings.isNullOrEmpty(additionSelectSql)) {
            sb.append(additionSelectSql);
        }
    }

    void addAdditionalWhereSQL(String additionWhereSQL) {
        this.additionWhereSql = additionWhereSQL;
    }


    private void appendAdditionalWhereSQL(StringBuilder sb) {
        if (!Strings.isNullOrEmpty(additionWhereSql)) {
            sb.append(additionWhereSql);
        }
    }

    void addAdditionalOrderSQL(String additionOrderSQL) {
        this.additionOrderSql = additionOrderSQL;
    }


    private void appendAdditionalOrderSQL(StringBuilder sb) {
        if (!Strings.isNullOrEmpty(additionOrderSql)) {
            sb.append(additionOrderSql);
        }
    }

    public ISqlFragmentContainer getSqlWithResultCount(int resultCount) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> getSqlWithResultCount(resultCount=" + resultCount + ")");
        }
        SimpleSql sql = new SimpleSql();
        ISqlFragmentContainer sqlFragmentContainer = buildSqlFragmentContainer();
        StringBuffer sbSql = new StringBuffer(sqlFragmentContainer.getSql());
        dbDialect.appendResultSize(sbSql, resultCount);
        sql.append(sbSql.toString(), sqlFragmentContainer.getParameterValues().toArray());
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< getSqlWithResultCount(), return = " + LogUtils.getSqlLog(sql.getSql()));
        }
        return sql;
    }

    private void preProcessSql() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> preProcessSql()");
        }
        // Cleared first because this runs on every build; without it columns would repeat.
        uniontableSelectFields.clear();
        mapUnionTableAtts(standardFields);
        mapUnionTableAtts(mainFields);
        mapUnionTableAtts(extensionFields);

        // Relation fields are sorted before mapping so their view columns come out in a stable
        // order.
        Collections.sort(relFields);
        mapUnionTableAtts(relFields);

        for (SQLStatement currentStatement : sqlStatements) {
            currentStatement.removeOrder();
            currentStatement.reformatSelectFields(standardFields, mainFields, extensionFields, relFields, dbDialect);
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< preProcessSql()");
        }
    }

    /**
     * Maps the union table attributes.
     *
     * @param attsToMap The attributes to map.
     * @param <T>       The SqlField type.
     */
    private <T extends SqlField> void mapUnionTableAtts(List<T> attsToMap) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> mapUnionTableAtts(attsToMap = " + attsToMap + ")");
        }
        for (int i = 0; i < attsToMap.size(); i++) {
            SqlField sqlField = attsToMap.get(i);
            String name = null;

            // fields from tables other than the main table are selected by their SQL alias
            if (sqlField.getTableAlias() != null && !sqlField.getTableAlias().equals(mainAlias)) {
                name = sqlField.getSqlAlias();
            } else if (sqlField.hasColumnAlias()) {
                name = sqlField.getColumnAlias();
            } else {
                name = sqlField.getColumnName();
            }

            SqlField newSqlField = new SqlField(name, identifier);
            // A name already present is not added twice, so same-named fields from different lists
            // share one column.
            if (!uniontableSelectFields.contains(newSqlField)) {
                uniontableSelectFields.add(newSqlField);
            }
        }
    }

    /**
     * @return List<SqlField>  UNION Table Select Fields
     */
    List<SqlField> getUnionTableSelectFields() {
        return uniontableSelectFields;
    }

    /**
     * Copies this statement's main, extension and relation fields, re-aliased to the
     * main alias of the given statement, into that statement.
     *
     * @param sqlUnionStatement The statement to update.
     */
    void updateSQLUnionStatement(SQLUnionStatement sqlUnionStatement) {
        // The target's field lists are replaced, not merged; its standard fields are left as they
        // were.
        String alias = sqlUnionStatement.mainAlias;

        List<SqlField> newMainFields = Lists.newArrayList();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> updateSQLUnionStatement(sqlUnionStatement = " + sqlUnionStatement + ")");
        }
        for (int i = 0; i < mainFields.size(); i++) {
            SqlField mainField = mainFields.get(i);
            newMainFields.add(new SqlField(mainField.getColumnName(), alias, mainField.getColumnAlias(), mainField.getTypeInformation(),
                    mainField.isExtension(), mainField.isInherited()));
        }
        sqlUnionStatement.mainFields = newMainFields;

        List<SqlField> newExtensionFields = Lists.newArrayList();
        for (int i = 0; i < extensionFields.size(); i++) {
            SqlField extField = extensionFields.get(i);
            newExtensionFields.add(new SqlField(extField.getColumnName(), alias, extField.getColumnAlias(),
                    extField.getTypeInformation(), extField.isExtension(), extField.isInherited()));
        }
        sqlUnionStatement.extensionFields = newExtensionFields;

        List<SqlField.RelSqlField> newRelFields = Lists.newArrayList();
        for (int i = 0; i < relFields.size(); i++) {
            SqlField.RelSqlField relField = relFields.get(i);
            newRelFields.add(SqlField.createRelSqlField(relField.getColumnName(), alias, relField.getColumnAlias(),
                    relField.relInformation));
        }
        sqlUnionStatement.relFields = newRelFields;
    }

    /**
     * @return the baseClassId
     */
    int getBaseClassId() {
        return baseClassId;
    }

    /**
     * Adds a SQL statement.
     *
     * @param sqlStatement The sql statement.
     */
    private void addSQLStatement(SQLStatement sqlStatement) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> addSQLStatement(sqlStatement = " + LogUtils.getSqlLog(sqlStatement) + ")");
        }

        updateSelectFields(sqlStatement);
        sqlStatements.add(sqlStatement);

        //collect main class IDs used for this query
        Integer classIdInteger = sqlStatement.getMainClassID();
        if (!mappedClassIds.contains(classIdInteger)) {
            mappedClassIds.add(classIdInteger);
        }
    }

    /**
     * Updates the select fields.
     *
     * @param sqlStatement The sql statement.
     */
    private void updateSelectFields(SQLStatement sqlStatement) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> updateSelectFields(sqlStatement = " + LogUtils.getSqlLog(sqlStatement) + ")");
        }

        List<SqlField> fields = sqlStatement.getStandardSqlFields();
        int classId = sqlStatement.getMainClassID();
        updateBaseFields(standardFields, fields, classId, 0);

        fields = sqlStatement.getMainSqlFields();
        updateBaseFields(mainFields, fields, classId, 0);

        fields = sqlStatement.getExtSqlFields();
        updateBaseFields(extensionFields, fields, classId, 0);

        fields = sqlStatement.getRelSqlFields();
        // Relation fields are appended at the end of the existing list; the other lists start
        // inserting at position 0.
        updateBaseFields(relFields, fields, classId, relFields.size());
    }

    /**
     * Updates the base fields.
     *
     * @param fieldsToUpdate  The fields to update.
     * @param fieldsToCompare The fields to compare.
     * @param classId         The class ID.
     * @param cursor          The cursor.
     */
    private void updateBaseFields(List fieldsToUpdate, List fieldsToCompare, int classId, int cursor) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> updateBaseFields(fieldsToUpdate = " + fieldsToUpdate + ", fieldsToCompare = " + fieldsToCompare
                    + ",classId =  " + classId + "cursor = " + cursor + ")");
        }

        for (int i = 0; i < fieldsToCompare.size(); i++) {
            SqlField field = (SqlField) fieldsToCompare.get(i);
            // fields that are not yet collected are added as they are,
            // otherwise they are renamed by adding classID.
            if (!isDuplicateAttribute(field) && (!field.isInherited() || classId == duplicatesMap.getMainClassID())) {
                fieldsToUpdate.add(cursor++, field);
            } else if (!field.isStandard() && !field.isRelField() && !field.isInherited()
                    && !field.isJoinField() && !field.isFetchRelField()) {
                // skip altering attributes from duplicated classIds
                // otherwise, update alias for joined attrs, not for path attr.
                if (!mappedClassIds.contains(classId)) {
                    String fieldName = field.getColumnName();
                    field.setColumnAlias("ALIAS" + classId + "_" + fieldName);
                    fieldsToUpdate.add(cursor++, field);
                    duplicatesMap.updateDuplicatesMap(classId, field);
                }
            }
        }
    }

    public DuplicatesMap getDuplicatesMap() {
        return duplicatesMap;
    }

    /**
     * Whether the attribute is duplicate.
     *
     * @param sqlField The sql field.
     * @return boolean Whether the attribute is duplicate.
     */
    private boolean isDuplicateAttribute(SqlField sqlField) {
        return standardFields.contains(sqlField)
                || mainFields.contains(sqlField)
                || relFields.contains(sqlField)
                || extensionFields.contains(sqlField);
    }

    /**
     * Returns order by String if querying list.
     */
    public String getOrder() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getOrder()");
        }
        StringBuffer strOrder = new StringBuffer();
        String returnString = null;

        int count = 0;
        if ((orderFields != null) && (orderFields.size() > 0)) {
            count = orderFields.size();

            int size = orderFields.size();
            for (int i = 0; i < size; i++) {
                QueryOrder queryOrder = orderFields.get(i);
                String orderAlias = queryOrder.getTableAlias();
                String orderBy = null;

                if (orderAlias != null && !orderAlias.equals(mainAlias)) {
                    orderBy = queryOrder.getOrderAsAlias();
                } else {
                    orderBy = queryOrder.getColumnName();
                }

                // Any table prefix before the first period is dropped, e.g. T1.NAME becomes NAME,
                // and the view identifier is prefixed instead.
                int periodindex = orderBy.indexOf(".");
                if (periodindex > 0) {
                    orderBy.substring(0, periodindex);
                    orderBy = orderBy.substring(periodindex + 1);
                }

                int op = queryOrder.getOp();
                strOrder.append(identifier + "." + orderBy + " " + QueryImpl.getSort(op));

                if (--count != 0)
                    strOrder.append(", ");
            }
        }
        else {
            strOrder.append(identifier + ".C, " + identifier + ".I");
        }

        returnString = strOrder.toString();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getOrder(), return:" + returnString);
        }
        return returnString;
    }

    public void setIncludeOrder(boolean include) {
        this.includeOrder = include;
    }
}
