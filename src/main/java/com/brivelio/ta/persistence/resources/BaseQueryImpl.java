/*
 * Builds the ORDER BY and WHERE parts of a query and leaves the query flags and the final SQL to
 * subclasses. Order entries go into a list of QueryOrder objects that getOrder joins with commas.
 * WHERE conditions are appended to a SimpleSql container that joins fragments with " AND " and
 * keeps bound values apart, as "?" placeholders in the SQL. getQueryType derives the query type
 * from the subclass's count-only and read-objects flags. getEmptyCheckSql sets the emptyCheck flag
 * only for the duration of one getSql call, so subclasses can read isEmptyCheck while building
 * that SQL.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.SqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.impl.SimpleSql;
import com.brivelio.ta.util.LogUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class BaseQueryImpl implements BaseQuery {

    private static final Logger LOGGER = Logger.getLogger(BaseQueryImpl.class);

    /**
     * Starts at Integer.MAX_VALUE; setResultCount stores any int unchecked, and reset puts it back
     * to Integer.MAX_VALUE.
     */
    private int maxCount = Integer.MAX_VALUE;

    /**
     * used to check for object collections without fetching them. This is useful if a list is
     * too big to load into memory, but you want to check if it only has one entry
     */
    private boolean emptyCheck = false;

    /**
     * Indexed by the operation code in getOperation, so the order of entries fixes each code's
     * meaning: 0 is "=", 2 is ">", 7 is "NOT LIKE".
     */
    private static final String[] OPERATION_OPTIONS = {
            "=", "LIKE", ">", "<", ">=", "<=", "!=", "NOT LIKE"
    };

    private List<QueryOrder> orderFields = Lists.newArrayList();

    /**
     * Fragments are joined with " AND ", and values passed with a fragment are kept in the
     * container's parameter list rather than put into the SQL text.
     */
    protected SimpleSql whereSqlContainer = new SimpleSql( new SqlFragmentContainer( " AND " ));

    /**
     * set the fields to order by
     *
     * @param s
     */
    public void addOrder(String s) {
        addOrder(s, ASC);
    }

    public void addOrder(String alias, String order, int op) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>addOrder(String alias=" + alias + ", String order=" + order + ", int op=" + op + ")");
        }

        // Splits a list such as "A, B" into "A" and "B" (whitespace removed) and adds each with
        // the same alias and direction; a comma at index 0 is not split.
        if (order.indexOf(",") > 0) {
            StringTokenizer tokenizer = new StringTokenizer(order, ",");
            while (tokenizer.hasMoreTokens()) {
                String orderToken = tokenizer.nextToken();
                orderToken = TextUtils.removeWhitespace(orderToken);
                addOrder(alias, orderToken, op);
            }
            return;
        }

        // A qualified name such as "X.COL" replaces the given alias with "X" and keeps "COL" as
        // the column; a period at index 0 is left in place.
        int periodIndex = order.indexOf(".");
        if (periodIndex > 0) {
            alias = order.substring(0, periodIndex);
            order = order.substring(periodIndex + 1, order.length());
        }

        // Any direction other than ASC or DESC is dropped without an entry, so hasOrder can stay
        // false.
        if (op == ASC || op == DESC) {

            QueryOrder queryOrder = new QueryOrder(alias, order, op);
            this.orderFields.add(queryOrder);

        } else {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("Operation is neither Ascending or Descending!");
                LOGGER.info("<<addOrder()!");
            }
            return;
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addOrder()!");
        }
    }

    public void addOrder(String order, int op) {
        addOrder(null, order, op);
    }

    public void addOrder(String alias, String order) {
        addOrder(alias, order, ASC);
    }

    public void addOrderFields(List<QueryOrder> orderFields) {
        this.orderFields.addAll(orderFields);
    }

    /**
     * Please never use this method!
     *
     * @param where
     */
    @Deprecated
    public void addWhere(String where) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>addWhere(String where=" + LogUtils.getSqlLog(where) + ")");
        }
        // Null or blank text is skipped with a warning, so hasWhere is not made true by an empty
        // condition.
        if ((where == null) || (where.trim().equals(""))) {
            LOGGER.warn("Ignoring addWhere(" + LogUtils.getSqlLog(where) + ")");
        } else {
            whereSqlContainer.append(where);
        }
    }

    public void addWhere(String where, QueryImpl.QueryDate d) throws PersistenceException {
        // Each DATE_PLACEHOLDER in the text becomes "?", and d is passed to the container as the
        // bound value.
        whereSqlContainer.append(where.replace(DATE_PLACEHOLDER, "?"), d);
    }

    public void addWhere(String column, int operation, Object value) {
        // For column "COLUMN_INT", operation 0 and value 5, the fragment is "COLUMN_INT = ?" with
        // 5 bound as its parameter.
        whereSqlContainer.append(formatColumn(column) + " " + getOperation(operation) + " ?", value);
    }

    public boolean hasWhere() {
        return !whereSqlContainer.isEmpty();
    }

    String formatColumn(String column) {
        // Quotes the INORDER column in any case: "inorder" becomes "\"INORDER\"", and "t.inorder"
        // keeps "t." (length minus 7 cuts off "inorder") and becomes "t.\"INORDER\"".
        if (column.equalsIgnoreCase("INORDER")) {
            return "\"" + column.toUpperCase() + "\"";
        } else if (column.toUpperCase().endsWith(".INORDER")) {
            return column.substring(0, column.length() - 7) + "\"INORDER\"";
        }
        return column;
    }

    public int getQueryType() {
        final int queryType;
        // Checked first, so the pair of flags set by setLoadAndCountMode gives QUERY_LOAD_COUNT
        // rather than QUERY_COUNT; the other QUERY_ codes are never returned here.
        final boolean loadAndCount = getCountOnly() && getReadObjects();
        if (loadAndCount) {
            queryType = QUERY_LOAD_COUNT;
        } else if (getCountOnly()) {
            queryType = QUERY_COUNT;
        } else if (!getReadObjects()) {
            queryType = QUERY_DONTLOAD;
        } else { // defaults to bean load with all attributes
            queryType = QUERY_LOAD;
        }
        return queryType;
    }

    public boolean hasOrder() {
        boolean result = ((orderFields != null) && (orderFields.size() > 0));
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<hasOrder(), return:" + result);
        }
        return result;
    }

    public String getOrder() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getOrder()");
        }
        StringBuffer strOrder = new StringBuffer();
        int count = 0;
        if ((orderFields != null) && (orderFields.size() > 0)) {
            count = orderFields.size();
            int size = orderFields.size();
            for (int i = 0; i < size; i++) {
                QueryOrder order = orderFields.get(i);
                strOrder.append(order.getOrderAsSqlString());
                // The counter reaches zero only at the last entry, so two entries give "first,
                // second" with no trailing separator.
                if (--count != 0) {
                    strOrder.append(", ");
                }
            }
        }
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getOrder(), return:" + strOrder);
        }
        return strOrder.toString();
    }

    public List<QueryOrder> getOrderFields() {
        // Returns the list itself, so changes made by callers change this query's ordering.
        return orderFields;
    }

    /**
     * Clears orders, conditions and bound values and restores the result count; the emptyCheck
     * flag and the subclass flags are not reset.
     */
    public void reset() {
        orderFields.clear();
        maxCount = Integer.MAX_VALUE;
        whereSqlContainer.clear();
    }

    public void setResultCount(int count) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setResultCount(int count=" + count + ")");
        }
        this.maxCount = count;
    }

    public int getResultCount() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getResultCount(), return:" + maxCount);
        }
        return this.maxCount;
    }

    public String getWhere() {
        return whereSqlContainer.getSql();
    }

    /**
     * set up the query for a load + count operation
     */
    public void setLoadAndCountMode() {
        setCountOnly(true);
        setReadObjects(true);
    }

    @Override
    public ISqlFragmentContainer getEmptyCheckSql(int dbType) {
        // getSql sees isEmptyCheck as true during this call only; the flag is cleared again before
        // the SQL is returned.
        setEmptyCheck(true);
        final ISqlFragmentContainer sql = getSql(dbType);
        setEmptyCheck(false);
        return sql;
    }

    /**
     * this is set by the above, please don't set it manually
     *
     * @param emptyCheck
     */
    void setEmptyCheck(boolean emptyCheck) {
        this.emptyCheck = emptyCheck;
    }

    /**
     * @return whether or not this query is for checking the contents of the collectionSql for entries
     */
    boolean isEmptyCheck() {
        return emptyCheck;
    }

    static String getOperation(int operation) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getOperation(int op=" + operation + ")");
        }
        String opString = null;
        // A negative or too-large code returns "" instead of throwing, so the fragment built by
        // addWhere is left with no operator.
        if (operation < 0 || operation >= OPERATION_OPTIONS.length) {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("The operation int value(" + operation +
                        ") is greater than the size of the operations list(" + OPERATION_OPTIONS.length + ")");
                LOGGER.info("<<getOperation(), return:");
            }
            return "";
        }

        opString = OPERATION_OPTIONS[operation];

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getOperation(), return:" + opString);
        }

        return opString;
    }


}
