package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class representing an order phrase within a Query, i.e. the part of the
 * statement that follows 'ORDER BY'.
 *
 * @see com.brivelio.ta.persistence.Query
 */
public final class QueryOrder implements Serializable {
  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(QueryOrder.class.getName()));

  private String tableAlias;
  private String columnName;
  private int op;

  /**
   * Construct a QueryOrder object.
   *
   * @param tableAlias
   *          the alias of the table to which the column name belongs (FIELD1_TAB)
   * @param columnName
   *          the column name that the statement will apply to (FIELD1_COL)
   * @param op
   *          is the type of ordering to be applied - 0 for ascending, anything
   *          else for descending
   */
  public QueryOrder(String tableAlias, String columnName, int op) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>QueryOrder(String tableAlias=" + tableAlias + ", String columnName=" + columnName + ",int op=" + op + ")");
    }
    if (tableAlias != null) {
      // Alias and column are trimmed and upper-cased, so " t1 " and "name" become "T1" and "NAME";
      // a null argument leaves the field null.
      this.tableAlias = tableAlias.trim().toUpperCase();
    }
    if (columnName != null) {
      this.columnName = columnName.trim().toUpperCase();
    }
    // Stored as given; only 0 means ascending, so 1, -1 or any other value orders descending.
    this.op = op;
  }

  /**
   * Return the column name.
   */
  public String getColumnName() {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getName(), return:" + columnName);
    }
    return columnName;
  }

  /**
   * Return the Order operation.
   */
  public int getOp() {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getOp(), return:" + op);
    }
    return op;
  }

  /**
   * Return the table alias.
   *
   * @return java.lang.String which is the alias of the table the column
   *         belongs to.
   */
  public String getTableAlias() {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getAlias(), return:" + tableAlias);
    }
    return tableAlias;
  }

  /**
   * Return the order String for the column, i.e. FIELD1_TAB.FIELD1_COL DESC
   *
   * @return the order String for the column, i.e. FIELD1_TAB.FIELD1_COL DESC
   */
  public String getOrderAsSqlString() {
    StringBuffer strOrder = new StringBuffer();
    // An empty or null alias emits just the column, e.g. "NAME ASC" rather than ".NAME ASC".
    if (tableAlias != null && !tableAlias.equals("")) {
      strOrder.append(tableAlias + ".");
    }
    String opAsString = null;
    opAsString = (op == BaseQuery.ASC ? "ASC" : "DESC");
    // A null column name is appended as the text "null", giving "null ASC".
    strOrder.append(columnName + " " + opAsString);
    return strOrder.toString();
  }

  @Override
  public String toString() {
    String col = null;
    if (tableAlias != null) {
      // Unlike getOrderAsSqlString, an empty alias still yields a leading dot here.
      col = tableAlias + "." + columnName;
    } else {
      col = columnName;
    }
    String toString = "QueryOrder [" + col + ", ";
    toString += (op == BaseQuery.ASC ? "Query.ASC" : "Query.DESC");
    toString += "];";
    return toString;
  }

  /**
   * Joins alias and column with an underscore, e.g. "T1" and "NAME" give "T1_NAME"; a null alias
   * gives "null_NAME".
   */
  public String getOrderAsAlias() {
    return tableAlias + "_" + columnName;
  }
}
