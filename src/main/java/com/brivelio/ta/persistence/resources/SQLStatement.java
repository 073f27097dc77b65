package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.TypeInformation;
import com.brivelio.ta.kernel.EnumCache;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.dialects.DBDialect;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.impl.SimpleSql;
import com.brivelio.ta.types.MutableTaBlob;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is used to build an SQLStatement. SQLStatement provides SQL
 * access, both read and write.
 */
public final class SQLStatement extends QueryImpl implements Serializable, SQL {

  /** Global class logger. */
  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(SQLStatement.class
      .getName()));

  // the maximum string length for db2
  public static final int DB2_STRING_LIMIT = 32672;

  // the maximum string length for oracle.
  public static final int ORACLE_BLOB_LIMIT = 4000;
  public static final int ORACLE_STRING_LIMIT = 4000;

  public static final String CLASS_ID = "C";
  public static final String INDEX_ID = "I";
  public static final String LAST_UPDATE_DATE = "LASTUPDATEDATE";
  public static final String C_OSUSER_UPDATED_BY = "C_OSUSER_UPDATEDBY";
  public static final String I_OSUSER_UPDATED_BY = "I_OSUSER_UPDATEDBY";
  public static final String BOE_VERSION = "BOEVERSION";
  public static final String FLAGS = "FLAGS";
  public static final String EMPTY_BLOB = "empty_blob()";
  public static final String EMPTY_CLOB = "empty_clob()";
  public static final String USER_OP = "USER_OP";
  public static final String TRANSACTIONID = "TransactionID";
  public static final String PARTITIONID = "PARTITIONID";

  public static final String AMOUNT = "_MONAMT";
  public static final String CURRENCY = "_MONCUR";

  // maximum size of the sublists of an "in list"
  static final int IN_LIST_MAX_SIZE = 254;

  static final String IN = " IN ";

  // Statement types

  static final int INSERT = 0;

  static final int UPDATE = 1;

  static final int SELECT = 2;

  static final int DELETE = 3;

  static final int MAX = 0;

  static final int COUNT = 1;

  static final int AVG = 2;

  private static final String ORACLE_XMLTYPE_PRECOMMIT_PLACEHOLDER = "<place-holder></place-holder>";

  private String[] functions = {"MAX", "COUNT", "AVG"};

  private List<String> columnFields = Lists.newArrayList();

  private List<Object> columnValueFields = Lists.newArrayList();

  private List<SetField> setFields = Lists.newArrayList();

  private Map<String, Object> preparedSaves = Maps.newTreeMap();

  private Map<String, Object> selectForUpdateSaves = Maps.newTreeMap();

  private int statementType = -1;

  private boolean singleGroupFunction = false;

  private int dbType = ServerManager.DATABASE_ORACLE;

  private List<SqlField> standardSqlFields = Lists.newArrayList();

  private List<SqlField> mainSqlFields = Lists.newArrayList();

  private List<SqlField> relSqlFields = Lists.newArrayList();

  private List<SqlField> extSqlFields = Lists.newArrayList();

  private Map<String, String> asMap = Maps.newHashMap();

  private static final String AS = "AS";

  /** Flag for identifying abstract table SQL statements */
  private boolean abstractFlag = false;

  private boolean checkForEmpty = false;

  SQLStatement(int statementType, int dbType) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>SQLStatement(int statementType" + statementType + ", int dbType" + dbType
          + ")");
    }
    this.statementType = statementType;
    this.dbType = dbType;
  }

  /**
   * Determine whether we need to use a prepared save when we commit a
   * field for DB2
   *
   * @param strValue
   * @return
   */
  private boolean isPreparedSaveDB2(String strValue) {
    // The length is counted in Java chars, not in bytes.
    return ((dbType == ServerManager.DATABASE_DB2) && (strValue.length() > DB2_STRING_LIMIT));
  }

  /**
   * Determine whether we need to use a SelectForUpdate statement when we commit
   * a field for Oracle
   *
   * @param strValue
   * @return
   */
  private boolean isPreparedSaveOracle(String strValue) {
    return ((dbType == ServerManager.DATABASE_ORACLE) && (strValue.length() > ORACLE_STRING_LIMIT));
  }

  private boolean isSelectForUpdatesSaveOracleBlob(Object columnValue) {
    return ((dbType == ServerManager.DATABASE_ORACLE) && (((MutableTaBlob) columnValue).length() > ORACLE_BLOB_LIMIT));
  }

  /**
   * Add a From clause to the SQL statement by passing in a class Id. By default
   * the statement does not include any tables.
   *
   * @param classID
   *          the ClassID of the element to include.
   */
  @Override
  public void addFrom(int classID, String alias) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addFrom(int classID=" + classID + ", String alias=" + alias + ")");
    }

    DBTable table = new DBTable(classID, alias);

    addFrom(table);
  }

  /**
   * Add a From clause to the SQL statement
   *
   * @param table
   *          the DBTable to include
   */
  @Override
  public void addFrom(DBTable table) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addFrom(DBTable table=" + table + ")");
    }

    // An INSERT keeps only its first table. Any later addFrom call is ignored without error.
    if (statementType == INSERT && getFrom().size() > 0) {
      if (LOGGER.isEnabledFor(Level.INFO)) {
        LOGGER.info("Statement type is INSERT!");
        LOGGER.info("<<addFrom()");
      }
      return;
    }

    // SELECT tables without an alias get a positional alias taken from the current FROM size.
    // Tables of type 1 get "h", all others "t". For example, the third table added becomes "t2" or
    // "h2". No aliases are given when checkForEmpty is set.
    if (statementType == SELECT && table.getAlias() == null && !isCheckForEmpty()) {
      if (table.getType() == DBTable.HISTORY_TABLE) {
        table.setAlias("h" + getFrom().size());
      } else {
        table.setAlias("t" + getFrom().size());
      }
    }
    super.addFrom(table);

    LOGGER.info("<<addFrom()");
  }

  /**
   * Add an ORDER BY clause to the SQL statement
   *
   * @param table
   *          the DBTable to include
   * @param column
   *          the column to order by
   */
  void addOrder(DBTable table, String column) {
    addFrom(table);

    addOrder(getTableAsString(table) + "." + column);
  }

  /**
   * Add an ORDER BY clause to the SQL statement
   *
   * @param table
   *          the DBTable to include
   * @param column
   *          the column to order by
   * @param op
   *          the order direction
   */
  void addOrder(DBTable table, String column, int op) {
    addFrom(table);

    addOrder(getTableAsString(table) + "." + column, op);
  }

  /**
   * add SqlField to the SQL statement
   *
   * @param attInfo
   */
  void addSqlField(SqlField attInfo) {
    // The checks run in order, so a field that is both standard and an extension goes to the
    // standard list.
    if (attInfo.isStandard()) {
      addStandardSqlField(attInfo);
    } else if (attInfo.isExtension()) {
      addExtSqlField(attInfo);
    } else if (attInfo.isRelField()) {
      addRelSqlField(attInfo);
    } else {
      addMainSqlField(attInfo);
    }
  }

  /**
   * Add Standard SqlField to standardSqlFields
   *
   * @param attInfo
   */
  void addStandardSqlField(SqlField attInfo) {
    // List membership uses SqlField.equals, so an equal field added again is ignored. The same
    // applies to the other three field lists.
    if (!standardSqlFields.contains(attInfo)) {
      standardSqlFields.add(attInfo);
    }
  }

  /**
   * Add relationship SqlField to relSqlFields
   *
   * @param attInfo
   */
  void addRelSqlField(SqlField attInfo) {
    if (!relSqlFields.contains(attInfo)) {
      relSqlFields.add(attInfo);
    }
  }

  /**
   * Add Main SqlField to mainSqlFields
   *
   * @param attInfo
   */
  void addMainSqlField(SqlField attInfo) {
    if (!mainSqlFields.contains(attInfo)) {
      mainSqlFields.add(attInfo);
    }
  }

  /**
   * Add extension SqlField to extSqlFields
   *
   * @param attInfo
   */
  void addExtSqlField(SqlField attInfo) {
    if (!extSqlFields.contains(attInfo)) {
      extSqlFields.add(attInfo);
    }
  }

  List<SqlField> getMainSqlFields() {
    return mainSqlFields;
  }

  List<SqlField> getExtSqlFields() {
    return extSqlFields;
  }

  List<SqlField> getRelSqlFields() {
    return relSqlFields;
  }

  List<SqlField> getStandardSqlFields() {
    return standardSqlFields;
  }

  /**
   * Add a single column to the SQL statement
   *
   * @param table
   *          the DBTable to include
   * @param column
   *          the column to include
   */
  void addColumn(DBTable table, String column) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addColumn(DBTable table=" + table + ", String column=" + column + ")");
    }
    if (statementType == DELETE) {
      if (LOGGER.isEnabledFor(Level.INFO)) {
        LOGGER.info("Statement type is DELETE!");
        LOGGER.info("<<addColumn()");
      }
      return;
    } else if (statementType == SELECT && isSingleGroupFunction()) {
      // If there is a single group function column already in the select
      // columns
      // dont add any more columns
      LOGGER.warn("Cannot add a normal query column to a single group function query");
      LOGGER.info("<<addColumn()");
      return;
    }

    if (table != null) {
      addFrom(table);
    }
    if (statementType == INSERT) {
      // On an INSERT a column added without a value is bound as null.
      addNullColumnValue(column);
    } else {
      if (table != null) {
        // Column text is de-duplicated. Adding the same table and column twice yields a single
        // entry.
        String columnName = (getTableAsString(table) + "." + formatColumn(column));
        if (!columnFields.contains(columnName)) {
          columnFields.add(columnName);
        }
      } else {
        // if there isn't a table, just add the column name
        String columnName = formatColumn(column);
        if (!columnFields.contains(columnName)) {
          columnFields.add(columnName);
        }
      }
    }
    LOGGER.info("<<addColumn()");
  }

  /**
   * Add a SQL group function column to the select statement
   *
   * @param table
   *          the table context for the column
   * @param column
   *          the column to include
   * @param function
   *          the SQL function to apply
   */
  void addColumn(DBTable table, String column, int function) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addColumn(DBTable table=" + table + ", String column=" + column
          + ",int function=" + function + ")");
    }
    if (statementType != SELECT) {
      if (LOGGER.isEnabledFor(Level.INFO)) {
        LOGGER.info("Statement type is not SELECT!");
        LOGGER.info("<<addColumn()");
      }
      return;
    } else if (hasColumn() && !isSingleGroupFunction()) {
      // If the query is already set up with normal, attribute matching columns
      // the query can't have a group function added to it
      LOGGER.warn("Cannot add a single group function to a normal query");
    } else {
      // If the group function is being added to an empty column list then set
      // the flag
      singleGroupFunction = true;
      addFrom(table);
      StringBuffer sb = new StringBuffer(getFunction(function) + "(");
      if (getDistinctQuery()) {
        sb.append("DISTINCT ");
      }
      sb.append(getTableAsString(table) + "." + formatColumn(column) + ")");
      columnFields.add(sb.toString());
      // COUNT columns are recorded in asMap, and getColumns then appends "AS NCOUNT" after them.
      // MAX and AVG columns carry no alias.
      if (function == COUNT) {
        asMap.put(sb.toString(), "NCOUNT");
      }
    }
    LOGGER.info("<<addColumn()");
  }

  /**
   * Add a SQL literal to the select statement
   *
   * @param literal
   *          the literal to include
   */
  void addLiteral(String literal) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addLiteral(String literal=" + literal + ")");
    }
    if (statementType == SELECT) {
      columnFields.add(literal);
    }
  }

  /**
   * Add a column name to the insert statement with an associated null value
   *
   * @param column
   *          the column name
   */
  void addNullColumnValue(String column) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addNullColumnValue(String column=" + column + ")");
    }
    // Called on any other statement type, this only logs and returns.
    if (statementType != INSERT) {
      LOGGER.info("Statement type is not INSERT!");
      LOGGER.info("<<addNullColumnValue()");
      return;
    }
    columnFields.add(formatColumn(column));
    columnValueFields.add(null);
    LOGGER.info("<<addNullColumnValue()");
  }

  /**
   * Add a column/value pair to the insert statement
   *
   * @param column
   *          the column name
   * @param columnValue
   *          the value of the column
   */
  void addColumnValue(String column, Object columnValue) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addColumnValue(String column=" + column + ",Object columnValue="
          + columnValue + ")");
    }
    if (statementType != INSERT) {
      LOGGER.info("Statement type is not INSERT!");
      LOGGER.info("<<addColumnValue()");
      return;
    }

    if (columnValue == null) {
      addNullColumnValue(column);
    } else if (columnValue instanceof String) {
      String strValue = (String) columnValue;

      // A long string on the dbType checked by isPreparedSaveOracle is inserted as empty_clob().
      // The real text is kept in selectForUpdateSaves, to be written later through the SELECT ...
      // FOR UPDATE statement.
      if (isPreparedSaveOracle(strValue)) {
        selectForUpdateSaves.put(column, strValue);
        columnFields.add(formatColumn(column));
        columnValueFields.add(EMPTY_CLOB);
      } else if (isPreparedSaveDB2(strValue)) {
        preparedSaves.put(column, strValue);
      } else {
        columnFields.add(formatColumn(column));
        columnValueFields.add(strValue);
      }
    } else if (columnValue instanceof MutableTaBlob) {
      // LOB
      if (isSelectForUpdatesSaveOracleBlob(columnValue)) {
        selectForUpdateSaves.put(column, columnValue);
        columnFields.add(formatColumn(column));
        columnValueFields.add(EMPTY_BLOB);
      } else {
        preparedSaves.put(column, columnValue);
      }

    } else if (columnValue instanceof Xml) {
      String strValue = ((Xml) columnValue).getXmlData();
      // XML follows the same size rules as strings. On the select-for-update path the column gets
      // a fixed XML placeholder rather than empty_clob().
      if (isPreparedSaveOracle(strValue)) {
        selectForUpdateSaves.put(column, strValue);
        columnFields.add(formatColumn(column));
        columnValueFields.add(ORACLE_XMLTYPE_PRECOMMIT_PLACEHOLDER);

      } else if (isPreparedSaveDB2(strValue)) {
        preparedSaves.put(column, strValue);
      } else {
        columnFields.add(formatColumn(column));
        columnValueFields.add(strValue);
      }

    } else {
      columnFields.add(formatColumn(column));
      columnValueFields.add(columnValue);
    }
    LOGGER.info("<<addColumnValue()");
  }

  /**
   * Add a column/date pair to the statement with the default date precision
   *
   * @param column
   *          the column name
   * @param date
   *          the date value of the column
   * @throws PersistenceException
   */
  void addColumnValue(String column, DateTime date) throws PersistenceException {
    addColumnValue(column, date, DateTime.DATE);
  }

  /**
   * Add a column/date/date precision to the statement
   *
   * @param column
   *          String
   * @param date
   *          DateTime
   * @param datePrecision
   *          int
   * @throws PersistenceException
   */
  void addColumnValue(String column, DateTime date, int datePrecision)
      throws PersistenceException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addColumnValue(String column=" + column + ", DateTime date=" + date
          + ", int datePrecision=" + datePrecision + ")");
    }
    if (statementType == DELETE) {
      LOGGER.info("Statement type is DELETE!");
      LOGGER.info("<<addColumnValue()");
      return;
    } else if (statementType == SELECT && isSingleGroupFunction()) {
      // If there is a single group function column already in the select
      // columns
      // dont add any more columns
      LOGGER.warn("Cannot add a normal query column to a single group function query");
      LOGGER.info("<<addColumnValue()");
      return;
    }
    columnFields.add(formatColumn(column));
    columnValueFields.add(new QueryImpl.QueryDate(date, datePrecision));
    LOGGER.info("<<addColumnValue()");
  }

  void addColumnValue(String column, DateOnly date) throws PersistenceException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addColumnValue(String column=" + column + ", DateOnly date=" + date + ")");
    }

    if (statementType == DELETE) {
      LOGGER.info("Statement type is DELETE!");
      LOGGER.info("<<addColumnValue()");
      return;
    } else if (statementType == SELECT && isSingleGroupFunction()) {
      // If there is a single group function column already in the select
      // columns
      // dont add any more columns
      LOGGER.warn("Cannot add a normal query column to a single group function query");
      LOGGER.info("<<addColumnValue()");
      return;
    }

    columnFields.add(formatColumn(column));
    columnValueFields.add(new QueryDate(date, DateTime.DATE));
    LOGGER.info("<<addColumnValue()");
  }

  void addColumnValue(String column, Date date) throws PersistenceException {
    addColumnValue(column, new DateTime(date), DateTime.DATE);
  }

  void addColumnValue(String column, Date date, int datePrecision) throws PersistenceException {
    addColumnValue(column, new DateTime(date), datePrecision);
  }

  private String getTableAsString(DBTable table) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>getTableAsString(DBTable table=" + table + ")");
    }
    String ret = null;

    // An alias is used only for SELECT statements. Other statement types fall back to the table
    // name, then to the workspace table name for the class id. An unknown class gives null.
    if (statementType == SELECT && table.getAlias() != null) {
      ret = table.getAlias();
      if (LOGGER.isEnabledFor(Level.INFO)) {
        LOGGER.info("<<getTableAsString(), return:" + ret);
      }

      return ret;
    }

    if (table.getName() != null) {
      ret = table.getName();
      if (LOGGER.isEnabledFor(Level.INFO)) {
        LOGGER.info("<<getTableAsString(), return:" + ret);
      }

      return ret;
    }
    try {
      ret = Workspace.getTableName(table.getClassID());

      if (LOGGER.isEnabledFor(Level.INFO)) {
        LOGGER.info("<<getTableAsString(), return:" + ret);
      }

      return ret;
    } catch (ClassInformationException cie) {
      ret = null;
      if (LOGGER.isEnabledFor(Level.INFO)) {
        LOGGER.info("<<getTableAsString(), return:" + ret);
      }

      return ret;
    }
  }

  /**
   * Parse a WHERE criterion into an SimpleSql
   *
   * @param criterion
   *          The criterion
   * @return SimpleSql
   * @throws PersistenceException
   */
  private SimpleSql parseCriterion(Criterion criterion) throws PersistenceException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>parseCriterion(Criterion criterion=" + criterion + ")");
    }

    // if this criterion contains another set of criteria, get the SQL for each
    // of the child criteria
    // and join them together with the logical operation specified for this one
    if (criterion.containsCriterion()) {
      SimpleSql simpleSql = new SimpleSql();
      // Nested criteria are parsed recursively and bracketed, so the operator groups exactly as
      // the criterion tree does.
      simpleSql.append("(").append(parseCriterion(criterion.getFirstCriterion()))
          .append(" " + getLogicalOperation(criterion.getOperation()) + " ")
          .append(parseCriterion(criterion.getSecondCriterion())).append(")");
      if (LOGGER.isEnabledFor(Level.INFO)) {
        LOGGER.info("<<parseCriterion(), return:" + simpleSql.getSql());
      }

      return simpleSql;
    }

    // otherwise, get the table
    DBTable table1 = criterion.getFirstTable();
    // Parsing a criterion also adds its tables to FROM. On a SELECT this assigns aliases as a side
    // effect.
    addFrom(table1);

    // and the column name
    String col1 = criterion.getFirstColumn();

    // if this is a join, get the secondary table and column, and build the SQL
    if (criterion.isJoin()) {
      DBTable table2 = criterion.getSecondTable();
      addFrom(table2);

      String col2 = criterion.getSecondColumn();

      SimpleSql simpleSql = new SimpleSql();
      simpleSql.append(getTableAsString(table1) + "." + col1 + " "
          + getOperation(criterion.getOperation()) + " " + getTableAsString(table2) + "."
          + col2);
      if (LOGGER.isEnabledFor(Level.INFO)) {
        LOGGER.info("<<parseCriterion(), return:" + simpleSql.getSql());
      }

      return simpleSql;
    }

    // Otherwise, build the first SQL for the table and column
    SimpleSql simpleSql = new SimpleSql();
    // A plain criterion binds its value as a single parameter. A join compares two columns and
    // binds nothing.
    simpleSql.append(getTableAsString(table1) + "." + col1 + " "
        + getOperation(criterion.getOperation()) + " ?", criterion.getColumnValue());

    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<parseCriterion(), return:" + simpleSql.getSql());
    }
    return simpleSql;
  }

  /**
   * Add a WHERE clause to the statement
   *
   * @param criterion
   *          a Criterion object
   * @throws PersistenceException
   */
  void addWhere(Criterion criterion) throws PersistenceException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addWhere(Criterion criterion=" + criterion + ")");
    }

    // ignored for inserts
    if (statementType != INSERT) {
      whereSqlContainer.append(parseCriterion(criterion));
    }
  }

  /**
   * Add a WHERE clause to the statement using the default logical
   * operation
   *
   * @param criterion1
   *          a Criterion object
   * @param criterion2
   *          a second Criterion object
   * @throws PersistenceException
   */
  void addWhere(Criterion criterion1, Criterion criterion2) throws PersistenceException {
    // The default combination uses logical operation 0.
    addWhere(criterion1, criterion2, AND);
  }

  /**
   * Add a WHERE clause to the statement, combine two criterion with a logical
   * operation
   *
   * @param criterion1
   *          a Criterion object
   * @param criterion2
   *          a second Criterion object
   * @param logicalOp
   *          a logical operation to use in among the criterion
   * @throws PersistenceException
   */
  void addWhere(Criterion criterion1, Criterion criterion2, int logicalOp)
      throws PersistenceException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addWhere(Criterion criterion1=" + criterion1 + ", Criterion criterion2="
          + criterion2 + ", int logicalOp" + logicalOp + ")");
    }

    if (statementType != INSERT) {
      SimpleSql simpleSql = new SimpleSql();
      simpleSql.append("(").append(parseCriterion(criterion1)).append(" ")
          .append(getLogicalOperation(logicalOp)).append(" ")
          .append(parseCriterion(criterion2)).append(")");
      // The two criteria are wrapped in one parenthesised group. Their parameters keep the order
      // first criterion, then second.
      whereSqlContainer.append(simpleSql.getSql(), simpleSql.getParameterValues().toArray());
    }
  }

  /**
   * Add a WHERE clause to the statement with a List of Criterions combined by
   * the given logical operation
   *
   * @param criterions
   *          a List of Criterions
   * @param logicalOp
   *          logical operation to use between each criterion
   * @throws PersistenceException
   */
  void addWhere(List<Criterion> criterions, int logicalOp) throws PersistenceException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addWhere(List criterions=" + criterions + ",int logicalOp" + logicalOp
          + ")");
    }

    if (statementType != INSERT) {
      SimpleSql simpleSql = new SimpleSql();
      for (int i = 0; i < criterions.size(); i++) {
        Criterion criterion = criterions.get(i);
        // Each criterion is wrapped in parentheses. The operator goes only between entries, so an
        // empty list appends nothing.
        simpleSql.append(" (").append(parseCriterion(criterion)).append(")");
        if (i != criterions.size() - 1) {
          simpleSql.append(" ").append(getLogicalOperation(logicalOp)).append(" ");
        }
      }
      whereSqlContainer.append(simpleSql.getSql(), simpleSql.getParameterValues().toArray());
    }

    LOGGER.info("<<addWhere()");
  }

  /**
   * Adds a column = null clause to the statement.
   *
   * @param table
   *          the table reference to include.
   * @param col
   *          the column name.
   */
  void addNullSet(DBTable table, String col) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addNullSet(DBTable table=" + table + ", String col=" + col + ")");
    }
    if (statementType == UPDATE) {
      addFrom(table);
      setFields.add(new SetField(getTableAsString(table) + "." + formatColumn(col), null));
    }
  }

  /**
   * Adds a column = null replacement clause to the statement. This method is
   * used instead of {@link #addNullSet(DBTable, String)} for attribute types
   * that have a null or empty value replacement, for when the underlying
   * database column does not allow null values.
   *
   * @param table
   *          the table reference to include.
   * @param col
   *          the column name.
   * @param type
   *          the TA byte data type.
   */
  void addCorrespondingNullSet(DBTable table, String col, byte type) {
    if (statementType != UPDATE)
      return;

    addFrom(table);
    Object columnNullValue = getCorrespondingNullValueForColumnType(type, col);
    if (LOGGER.isEnabledFor(Level.DEBUG)) {
      LOGGER.debug(">> addCorrespondingNullSet(DBTable table=" + table + ", String col=" + col
          + ", converted null value is: " + columnNullValue + ")");
    }
    setFields.add(new SetField(getTableAsString(table) + "." + formatColumn(col),
        columnNullValue));
  }

  /**
   * Add a column/value pair to the update statement set clause
   *
   * @param table
   *          the table reference to include
   * @param col
   *          the column
   * @param val
   *          the value of the column
   */
  void addSet(DBTable table, String col, Object val) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addSet(DBTable table=" + table + ", String col=" + col + ", Object val="
          + val + ")");
    }
    if (statementType == UPDATE) {
      addFrom(table);
      if (val instanceof String) {
        String strValue = (String) val;
        // The column is first set to a single space. The full string is kept in
        // selectForUpdateSaves for the later select-for-update write.
        if (isPreparedSaveOracle(strValue)) {
          setFields.add(new SetField(getTableAsString(table) + "." + formatColumn(col), " "));
          selectForUpdateSaves.put(col, strValue);
        } else if (isPreparedSaveDB2(strValue)) {
          preparedSaves.put(col, strValue);
        } else {
          setFields.add(new SetField(getTableAsString(table) + "." + formatColumn(col),
              strValue));
        }

      } else if (val instanceof MutableTaBlob) {
        if (isSelectForUpdatesSaveOracleBlob(val)) {
          selectForUpdateSaves.put(col, val);
        } else {
          preparedSaves.put(col, val);
        }

      } else if (val instanceof Xml) {
        String strValue = ((Xml) val).getXmlData();
        if (isPreparedSaveOracle(strValue)) {
          setFields.add(new SetField(getTableAsString(table) + "." + formatColumn(col),
              ORACLE_XMLTYPE_PRECOMMIT_PLACEHOLDER));
          selectForUpdateSaves.put(col, strValue);

        } else if (isPreparedSaveDB2(strValue)) {
          preparedSaves.put(col, strValue);

        } else {

          setFields.add(new SetField(getTableAsString(table) + "." + formatColumn(col),
              strValue));
        }

      } else {
        setFields.add(new SetField(getTableAsString(table) + "." + formatColumn(col), val));
      }
    }
    LOGGER.info("<<addSet()");
  }

  /**
   * Add incrementing the field by one to the set clause
   *
   * @param table
   * @param col
   */
  void addIncrementSet(DBTable table, String col) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addIncrementSet(DBTable table" + table + ", String col" + col + ")");
    }
    // This neither checks the statement type nor adds the table to FROM, so the table must already
    // be there. The right-hand side uses the raw column name, not the formatted one.
    setFields.add(new SetField(getTableAsString(table) + "." + formatColumn(col),
        getTableAsString(table) + "." + col + " + 1 ", false));
  }

  /**
   * Return whether there are column values that need a separate prepared save
   *
   * @return boolean
   */
  boolean hasPreparedSaves() {
    boolean b = !preparedSaves.isEmpty();
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<hasPreparedSaves(), return:" + b);
    }

    return b;
  }

  /**
   * Return whether there are column values that need a select for update save
   *
   * @return boolean
   */
  boolean hasSelectForUpdateSaves() {
    boolean b = !selectForUpdateSaves.isEmpty();
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<hasSelectForUpdateSaves(), return:" + b);
    }
    return b;
  }

  /**
   * Return the map of Prepared columns for commit.
   *
   * @return Map
   */
  Map<String, Object> getPreparedSaves() {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getPreparedSaves(), return:" + preparedSaves);
    }
    return preparedSaves;
  }

  /**
   * Return the map of select for update columns for commit.
   *
   * @return Map
   */
  Map<String, Object> getSelectForUpdateSaves() {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getSelectForUpdateSaves(), return:" + selectForUpdateSaves);
    }
    return selectForUpdateSaves;
  }

  /**
   * Return the single column prepared UPDATE statement
   *
   * @return String
   */
  String getPreparedStatement(Oid oid, String col) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>getPreparedStatement(Oid oid=" + oid + ", String col=" + col + ")");
    }
    StringBuilder sb = new StringBuilder("UPDATE ");
    // The target table is always the first FROM entry, so addFrom must have been called before
    // this.
    sb.append(getTableAsString((DBTable) getFrom().get(0)));
    // The column name is used exactly as given; formatColumn is not applied here. Parameters are
    // bound in the order value, class id, index id.
    sb.append(" SET ").append(col).append(" = ?");
    sb.append(" WHERE ").append(CLASS_ID).append(" = ?").append(" AND ")
        .append(INDEX_ID).append(" = ?");

    String ret = sb.toString();
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getPreparedStatement(), return:" + ret);
    }

    return ret;
  }

  /**
   * Return the SELECT ... FOR UPDATE statement for the select for update
   * columns of the given object
   *
   * @return String
   */
  String getSelectForUpdateStatement(Oid oid) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>getSelectForUpdateStatement(Oid oid=" + oid + ")");
    }
    StringBuilder sb = new StringBuilder("SELECT ");
    // selectForUpdateSaves is a TreeMap, so columns are listed in sorted key order. The same holds
    // for preparedSaves.
    Set cols = selectForUpdateSaves.keySet();
    Iterator itr = cols.iterator();
    while (itr.hasNext()) {
      sb.append(itr.next());
      if (itr.hasNext()) {
        sb.append(',');
        sb.append(" ");
      }
    }
    sb.append(" FROM ");
    sb.append(getTableAsString((DBTable) getFrom().get(0)));
    // The class and index ids are concatenated into the text, not bound. This statement therefore
    // carries no parameters.
    sb.append(" WHERE ").append(CLASS_ID).append(" = ").append(oid.getClassId())
        .append(" AND ").append(INDEX_ID).append(" = ").append(oid.getIndexId());

    sb.append(" FOR UPDATE");

    String ret = sb.toString();

    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getSelectForUpdateStatement(), return:" + ret);
    }

    return ret;
  }

  /**
   * Add a column/date pair to the set clause with the default date precision
   *
   * @param table
   * @param col
   * @param date
   * @throws PersistenceException
   */
  void addSet(DBTable table, String col, DateTime date) throws PersistenceException {
    addSet(table, col, date, DateTime.DATE);
  }

  /**
   * Add a column/date/date precision to the set clause
   *
   * @param table
   * @param col
   * @param date
   * @param datePrecision
   * @throws PersistenceException
   */
  void addSet(DBTable table, String col, DateTime date, int datePrecision)
      throws PersistenceException {

    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addSet(DBTable table" + table + ", String col" + col + ", DateTime date"
          + date + ", int datePrecision" + datePrecision + ")");
    }

    if (statementType == UPDATE) {
      addFrom(table);
      setFields.add(new SetField(getTableAsString(table) + "." + formatColumn(col),
          new QueryDate(date, datePrecision)));
    }
  }

  /**
   * Add a column/date pair to the set clause
   *
   * @param table
   * @param col
   * @param date
   * @throws PersistenceException
   */
  void addSet(DBTable table, String col, DateOnly date) throws PersistenceException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>addSet(DBTable table" + table + ", String col" + col + ", DateOnly date"
          + date + ")");
    }

    if (statementType == UPDATE) {
      addFrom(table);
      setFields.add(new SetField(getTableAsString(table) + "." + formatColumn(col),
          new QueryDate(date, DateTime.DATE)));
    }
  }

  /**
   * Add a column/date pair to the set clause with the default date precision
   *
   * @param table
   * @param col
   * @param date
   * @throws PersistenceException
   */
  void addSet(DBTable table, String col, Date date) throws PersistenceException {
    addSet(table, col, new DateTime(date), DateTime.DATE);
  }

  void addSet(DBTable table, String col, Date date, int datePrecision)
      throws PersistenceException {
    addSet(table, col, new DateTime(date), datePrecision);
  }

  /**
   * Save a null value for the column.
   *
   * @param table
   * @param col
   */
  void saveNullAttribute(DBTable table, String col) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>saveNullAttribute(DBTable table" + table + ", String col" + col + ")");
    }
    // Anything other than UPDATE takes the INSERT path. For SELECT and DELETE, addNullColumnValue
    // does nothing.
    if (getStatementType() == SQLStatement.UPDATE)
      addNullSet(table, col);
    else
      addNullColumnValue(col);
  }

  /**
   * Save a 'null' attribute to the database.<br>
   * If the column type has no empty or null value equivalent, this method will
   * put 'null' in the underlying database column. <br>
   * Otherwise this method attempts to convert the attribute to its 'empty' or
   * 'null' value equivalent based on the TypeInformation of the attribute and
   * the special handling of currency columns.<br>
   * If the TypeInformation of the attribute does NOT have an empty or null
   * value equivalent this method will behave the same as
   * {@link #saveNullAttribute(DBTable, String)} and will put 'null' in the
   * database column.
   *
   * @param table
   *          the {@link DBTable}
   * @param col
   *          the column name
   * @param columnType
   *          the column type.
   */
  void convertAndSaveNullAttribute(DBTable table, String col, byte columnType) {
    if (LOGGER.isEnabledFor(Level.DEBUG)) {
      LOGGER.debug(">>convertAndSaveNullAttribute(DBTable table" + table + ", String col"
          + col + ", byte columnType " + columnType + ")");
    }
    if (getStatementType() == SQLStatement.UPDATE)
      addCorrespondingNullSet(table, col, columnType);
    else {
      Object convertedNullValue = getCorrespondingNullValueForColumnType(columnType, col);
      // A null conversion result falls back to a plain null column. On an INSERT the converted
      // value goes through addColumnValue, so the usual size rules apply to it.
      if (convertedNullValue != null)
        addColumnValue(col, convertedNullValue);
      else
        addNullColumnValue(col);
    }
  }

  /**
   * Gets the 'null' equivalent value for the underlying column.
   *
   * @param columnType
   *          the column type.
   * @param columnName
   *          the column name.
   * @return the 'null' equivalent value of the column.
   */
  private Object getCorrespondingNullValueForColumnType(byte columnType, String columnName) {
    // For type 8, columns ending in the amount suffix get the default Money amount. Columns ending
    // in the currency suffix get the full id of the matching currency enum, or null if none
    // matches. Any other type 8 column falls through and gets null, because type 8 is not in the
    // conversion list.
    if (columnType == TypeInformation.MONEY) {
      if (columnName.endsWith(SQLStatement.AMOUNT)) {
        Money convertedMoney = (Money) TypeInformation.getDefaultValue(columnType);
        return convertedMoney.getAmount();
      }
      if (columnName.endsWith(SQLStatement.CURRENCY)) {
        Money defaultMoney = Money.DEFAULT_VALUE;
        TaEnum currencyEnum = getCurrencyEnumForCode(defaultMoney.getCurrencyCode());
        if (currencyEnum != null)
          return currencyEnum.getFullId();
        return null;
      }
    }
    boolean convertAttributeToCorrespondingNullInd = convertAttributeToCorrespondingNullValue(columnType);
    // Type 6 is stored as the integer 0, not as its TypeInformation default.
    if (convertAttributeToCorrespondingNullInd && columnType == TypeInformation.BOOLEAN) {
      // this type is converted to 0
      return 0;
    } else if (convertAttributeToCorrespondingNullInd) {
      // all other types simply return their default
      return TypeInformation.getDefaultValue(columnType);
    }
    // no suitable conversion found
    return null;
  }

  /**
   * Determines whether to check against the TypeInformation of the underlying
   * column in order to null/empty etc attributes prior to committing to
   * database.
   *
   * @param columnType
   *          the column type.
   * @return <code>true</code> if the underlying column type has a null or
   *         empty value replacement; <code>false</code> otherwise.
   */
  private boolean convertAttributeToCorrespondingNullValue(byte columnType) {
    // Only these types are replaced. Every other type leaves the column null.
    if (columnType == TypeInformation.SIGNEDINTEGER || columnType == TypeInformation.SIGNEDLONGINTEGER || columnType == TypeInformation.SIGNEDSHORTINTEGER || columnType == TypeInformation.UNSIGNEDLONGINTEGER
        || columnType == TypeInformation.UNSIGNEDSHORTINTEGER || columnType == TypeInformation.BIGDECIMAL || columnType == TypeInformation.BOOLEAN)
      return true;
    // all other types should return false.
    return false;
  }

  /**
   * Gets a {@link TaEnum} instance in the currency persistent domain that has
   * the supplied <code>currencyCode</code> as a prefix. This method returns the
   * first instance in the persistence domain that has the supplied value as a
   * prefix.
   *
   * @param currencyCode
   *          the currency code to match an instance in the currency domain
   *          against.
   * @return the currency {@link TaEnum} instance that starts with the
   *         supplied <code>currencyCode</code> value or <code>null</code> if
   *         none was found.
   */
  private TaEnum getCurrencyEnumForCode(final String currencyCode) {
    // The first instance whose name starts with the code wins, so the order of getInstances
    // decides between names that share a prefix.
    TaEnum moneyDomain = EnumCache.instance().getPersistentDomain(Money.CURRENCY_DOMAINID);
    List moneyInstances = moneyDomain.getInstances();
    int size = moneyInstances.size();
    for (int i = 0; i < size; i++) {
      TaEnum inst = (TaEnum) moneyInstances.get(i);
      if (inst.getName().startsWith(currencyCode))
        return inst;
    }
    return null;
  }

  /**
   * Save an attribute to the database.
   *
   * @param table
   *          the {@link DBTable}
   * @param col
   *          the column name.
   * @param value
   *          the object to be saved to the underlying database column.
   * @throws PersistenceException
   *           if the {@link Object} could not be saved.
   */
  void saveAttribute(DBTable table, String col, Object value) throws PersistenceException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>saveAttribute(DBTable table" + table + ", String col" + col
          + ", Object value=" + value + ")");
    }
    // As with saving nulls, any non-UPDATE statement is routed to the INSERT method. That method
    // ignores anything other than INSERT.
    if (getStatementType() == SQLStatement.UPDATE)
      addSet(table, col, value);
    else
      addColumnValue(col, value);
  }

  /**
   * Save a date attribute with the given precision to the database.
   *
   * @param table
   * @param col
   * @param date
   * @param datePrecision
   * @throws PersistenceException
   */
  void saveAttribute(DBTable table, String col, DateTime date, int datePrecision)
      throws PersistenceException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>saveAttribute(DBTable table" + table + ", String col" + col
          + ",  DateTime date=" + date + ", int datePrecision=" + datePrecision + ")");
    }

    if (getStatementType() == SQLStatement.UPDATE)
      addSet(table, col, date, datePrecision);
    else
      addColumnValue(col, date, datePrecision);
  }

  /**
   * Save a date attribute to the database.
   *
   * @param table
   * @param col
   * @param date
   * @throws PersistenceException
   */
  void saveAttribute(DBTable table, String col, DateOnly date) throws PersistenceException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>saveAttribute(DBTable table" + table + ", String col" + col
          + ",  DateOnly date=" + date + ")");
    }

    if (getStatementType() == SQLStatement.UPDATE)
      addSet(table, col, date);
    else
      addColumnValue(col, date);
  }

  /**
   * Return the boolean indicating whether there are columns specified for the
   * statement or not.
   *
   * @return boolean
   */
  boolean hasColumn() {
    boolean b = (columnFields != null && columnFields.size() > 0);
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<hasColumn(), return:" + b);
    }

    return b;
  }

  /**
   * Return the boolean indicating whether there are set expressions specified
   * for the statement or not.
   *
   * @return boolean
   */
  boolean hasSet() {
    boolean b = (setFields != null && setFields.size() > 0);
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<hasSet(), return:" + b);
    }
    return b;
  }

  /**
   * Return the boolean indicating whether there are column values specified for
   * the statement or not.
   *
   * @return boolean
   */
  boolean hasColumnValue() {
    boolean b = (columnValueFields != null && columnValueFields.size() > 0);
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<hasColumnValue(), return:" + b);
    }

    return b;
  }

  /**
   * Build an SQL Statement from the SQL submitted and return it.
   *
   * @return the SQL statement with its parameter values.
   * @throws PersistenceException
   */
  ISqlFragmentContainer buildSqlFragmentContainer() throws PersistenceException {
    LOGGER.info(">>getSqlStatement()");
    String errMsg = "No table specified!";
    StringBuilder sb = new StringBuilder();
    SimpleSql simpleSql = new SimpleSql();

    // Build the SQL
    if (statementType == INSERT) { // INSERT statement

      // Each statement type needs at least one FROM table, otherwise building fails.
      if (getFrom().isEmpty()) {
        throw new PersistenceException(errMsg);
      }

      sb.append("INSERT INTO ");
      sb.append(getFromAsString());

      // If specific columns are specified, use these instead of all columns
      if (hasColumn()) {
        sb.append("(");
        sb.append(getColumns());
        sb.append(")");
      }

      // Append values for each column
      ISqlFragmentContainer sqlFragmentContainer = getColumnValues();
      sb.append(sqlFragmentContainer.getSql());
      simpleSql.append(sb.toString(), sqlFragmentContainer.getParameterValues().toArray());
    } else if (statementType == SELECT) { // SELECT Statement

      if (getFrom().isEmpty()) {
        throw new PersistenceException(errMsg);
      }
      sb.append("SELECT ");
      if (!isCheckForEmpty()) {
        // DISTINCT is left out when only a count is wanted, even if the query is marked distinct.
        if (getDistinctQuery() && (!getCountOnly())) {
          sb.append("DISTINCT ");
        }
        // If specific columns are specified, use these 'count' specified
        // columns
        // instead of all columns
        if (hasColumn()) {
          sb.append(getColumns());
        } else {
          sb.append("*");
        }
      } else {
        // For boolean check whether list has any elements,
        // intelligently allows queries to stop after immediately finding a
        // single row
        if ((dbType == ServerManager.DATABASE_ORACLE) || (dbType == ServerManager.DATABASE_DB2)) {
          // In order to force the DB2 to only send the back the minimal data.
          sb.append("1");
        } else if (dbType == ServerManager.DATABASE_MS_SQL) {
          sb.append("top 1 1 ");
        } else {
          sb.append("1");
        }
      }

      sb.append(" FROM ");

      sb.append(getFromAsString());

      // If there is a certain WHERE expression specified then use it,
      // otherwise dont
      if (hasWhere()) {
        sb.append(" WHERE ");
        sb.append(getWhere());
      }

      // If there is a certain order by expression specified then use it,
      // otherwise dont
      if (hasOrder()) {
        sb.append(" ORDER BY ");
        sb.append(getOrder());
      }

      if (isCheckForEmpty() && (dbType == ServerManager.DATABASE_ORACLE || dbType == ServerManager.DATABASE_DB2)) {
        sb.append(" fetch first 1 rows only");
      }

      // A SELECT binds only WHERE parameters. Column entries are plain text.
      simpleSql.append(sb.toString(), whereSqlContainer.getParameterValues().toArray());
    } else if (statementType == DELETE) { // DELETE statement

      if (getFrom().isEmpty()) {
        throw new PersistenceException(errMsg);
      }

      sb.append("DELETE FROM ");
      sb.append(getFromAsString());

      // If there is a certain WHERE expression specified then use it,
      // otherwise dont
      if (hasWhere()) {
        sb.append(" WHERE ");
        sb.append(getWhere());
      }
      simpleSql.append(sb.toString(), whereSqlContainer.getParameterValues().toArray());
    } else if (statementType == UPDATE) {
      if (getFrom().isEmpty()) {
        throw new PersistenceException(errMsg);
      }

      // An UPDATE must have at least one SetField. Values kept only in the save maps do not count.
      if (!hasSet()) {
        String errMsg1 = "No SET clause specified for UPDATE";
        throw new PersistenceException(errMsg1);
      }

      StringBuilder sb1 = new StringBuilder();
      sb1.append("UPDATE ");
      sb1.append(getFromAsString());
      sb1.append(" SET ");
      sb1.append(getSetExpression());

      sb.append(sb1);
      // Only SetFields that bind a parameter add a value. The increment expression is written
      // inline. The SET values come before the WHERE values, matching their order in the text.
      List setFieldsList = new ArrayList();
      for (SetField setField : setFields) {
        if (setField.isBindParam()) {
          setFieldsList.add(setField.getValue());
        }
      }

      simpleSql.append(sb1.toString(), setFieldsList.toArray());
      if (hasWhere()) {
        final StringBuilder sb2 = new StringBuilder();
        sb2.append(" WHERE ");
        sb2.append(getWhere());

        sb.append(sb2);
        simpleSql.append(sb2.toString(), whereSqlContainer.getParameterValues().toArray());
      }

    } else { // The statement type was not previously defined!
      String errMsg2 = "Statement type unknown";

      throw new PersistenceException(errMsg2);
    }

    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getSQLStatement(), return:" + LogUtils.getSqlLog(simpleSql));
    }

    return simpleSql;
  }

  /**
   * Rebuild the Query columnFields from the given base columns. Base columns
   * that are not part of this statement are selected as null.
   *
   * @param standardColumns
   * @param baseMainColumns
   * @param baseExtensionColumns
   * @param baseRelColumns
   * @param dbDialect
   */
  void reformatSelectFields(List<SqlField> standardColumns, List<SqlField> baseMainColumns,
      List<SqlField> baseExtensionColumns, List<SqlField.RelSqlField> baseRelColumns,
      DBDialect dbDialect) {
    // Nothing is done for UPDATE, or when the main, extension and relationship base lists are all
    // empty. The standard list alone does not trigger a rebuild. Existing columnFields are
    // discarded first.
    if (statementType != UPDATE
        && (baseMainColumns.size() > 0 || baseExtensionColumns.size() > 0 || baseRelColumns
            .size() > 0)) {
      columnFields.clear();

      // The main table is looked up by class id, including the base-class fallback. Its alias
      // decides which fields are written with their alias-qualified name.
      DBTable mainTable = getFrom(getMainClassID());
      String mainAlias = mainTable.getAlias();
      reformatSelectFields(standardSqlFields, standardColumns, mainAlias, dbDialect);
      reformatSelectFields(mainSqlFields, baseMainColumns, mainAlias, dbDialect);
      reformatSelectFields(extSqlFields, baseExtensionColumns, mainAlias, dbDialect);
      reformatSelectFields(relSqlFields, baseRelColumns, mainAlias, dbDialect);
    }
  }

  /**
   * Reformat columns to update
   *
   * @param columnsToUpdate
   * @param baseColumns
   * @param mainAlias
   * @param dbDialect
   */
  private <T extends SqlField> void reformatSelectFields(List<SqlField> columnsToUpdate,
      List<T> baseColumns, String mainAlias, DBDialect dbDialect) {

    // Every base column produces one entry, in base-list order. Columns this statement does not
    // hold are selected as a dialect null. Statements built from the same base lists therefore
    // share column order, apart from entries dropped as duplicates.
    for (int i = 0; i < baseColumns.size(); i++) {
      SqlField sqlField = baseColumns.get(i);
      boolean contains = false;
      for (int j = 0; j < columnsToUpdate.size(); j++) {
        SqlField updateField = columnsToUpdate.get(j);
        // A match needs equal fields and equal TypeInformation. A field of the same name with a
        // different type is selected as null.
        if (updateField.equals(sqlField)
            && updateField.getTypeInformation().equals(sqlField.getTypeInformation())) {
          contains = true;
          break;
        }
      }

      String columnToAdd = null;
      if (contains) {
        // Fields from a table other than the main alias use the alias-with-name form. Fields from
        // the main table use the plain SQL form.
        if (sqlField.getTableAlias() != null
            && !sqlField.getTableAlias().equalsIgnoreCase(mainAlias))
          columnToAdd = sqlField.getSqlAliasWithName();
        else
          columnToAdd = sqlField.getSql();
      } else {
        columnToAdd = dbDialect.getNullAsName(sqlField);
      }

      // update to columnFields
      if (!columnFields.contains(columnToAdd))
        columnFields.add(columnToAdd);
    }
  }

  void removeOrder() {
    getOrderFields().clear();
  }

  @Override
  public String toString() {
    StringBuilder s = new StringBuilder("SQL statement: ");

    try {
      // Building the text can throw for an incomplete statement. The whole output is then replaced
      // by the exception message.
      s.append(buildSqlFragmentContainer());
    } catch (PersistenceException pe) {
      s = new StringBuilder(pe.getMessage());
    }
    return (s.toString());
  }

  /**
   * Reset the statement to prepare it for reuse.
   */
  @Override
  public void reset() {
    // Only the column, value and set lists are cleared here. The save maps, the SqlField lists,
    // asMap and the group-function flag keep their contents.
    super.reset();
    LOGGER.info(">>reset()");
    columnFields.clear();
    setFields.clear();
    columnValueFields.clear();
  }

  /**
   * Get the Set Expression for the statement
   *
   * @return a String
   */
  String getSetExpression() {
    LOGGER.info(">>getSet()");
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < setFields.size(); i++) {
      SetField setField = setFields.get(i);

      if (i != 0) {
        sb.append(", ");
      }

      sb.append(setField.toString());
    }

    String ret = sb.toString();

    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getSet()" + ret);
    }

    return ret;
  }

  /**
   * Get the columns for the statement, 'count' specified columns
   *
   * @return String
   */
  String getColumns() {
    LOGGER.info(">>getColumns()");
    StringBuffer sb = new StringBuffer();
    int count = 0;
    if (hasColumn()) {
      count = columnFields.size();
      // Append each of the column names
      int size = columnFields.size();
      for (int i = 0; i < size; i++) {
        String column = columnFields.get(i);
        sb.append(column);
        // The alias is appended directly after the column text.
        if(asMap.containsKey(column)) {
          sb.append(AS+" "+asMap.get(column));
        }
        --count;
        // A comma follows every column except the last. count runs down from the list size to
        // zero.
        if (0 != count) {
          sb.append(", ");
        }
      }
    }

    String ret = sb.toString();
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getColumns()" + ret);
    }

    return ret;
  }

  /**
   * Get the Column values placeholders
   *
   * @return the VALUES clause with its parameter values
   */
  ISqlFragmentContainer getColumnValues() {
    LOGGER.info(">>getColumnValuePlaceHolders()");
    StringBuilder sb = new StringBuilder(" VALUES (");
    SimpleSql simpleSql = new SimpleSql();
    final List<Object> paramaterValues = new ArrayList<Object>();
    for (int i = 0; i < columnValueFields.size(); i++) {
      if (i != 0) {
        sb.append(", ");
      }
      // EMPTY_BLOB and EMPTY_CLOB are written into the SQL text as function calls, not bound.
      // Every other entry, null included, becomes a "?" with its value added to the parameter
      // list. So the parameters follow column order with the inlined entries left out. The XML
      // placeholder is an ordinary string and is bound.
      if (columnValueFields.get(i) != null
          && (columnValueFields.get(i).equals(EMPTY_BLOB) || columnValueFields.get(i)
              .equals(EMPTY_CLOB))) {
        sb.append(columnValueFields.get(i));
      } else {
        paramaterValues.add(columnValueFields.get(i));
        sb.append("?");
      }
    }

    sb.append(")");
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getColumnValuePlaceHolders()" + sb);
    }

    simpleSql.append(sb.toString(), paramaterValues.toArray());

    return simpleSql;
  }

  /**
   * Get the DBTable for this class ID out of the list. Return null if no table
   * was defined for this class
   *
   * @param classID
   *          the int ClassID
   * @return a DBTable
   */
  DBTable getFrom(int classID) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>getFrom(int classID=" + classID + ")");
    }
    List fromList = getFrom();
    DBTable found = null;
    boolean hasBeenFound = false;
    int fromSize = fromList.size();
    // Only the first table with a matching class id is returned.
    for (int i = 0; i < fromSize && !hasBeenFound; i++) {
      DBTable temp = (DBTable) fromList.get(i);
      if (temp.getClassID() == classID) {
        found = temp;
        hasBeenFound = true;
      }
    }
    // When there is no direct match, the lookup repeats with the base class id, recursively. The
    // table found this way has its class id overwritten with the requested id. Later lookups by
    // this id then match directly, and lookups by the base id no longer find that table.
    if (found == null && classID != 0) {
      try {
        ClassInformationManager cim = Ta.getClassInformationManagerImpl();
        ClassInformation ci = cim.getClassInformation(classID);
        found = getFrom(ci.getBaseClassId());
        if (found != null)
        {
          found.setClassID(classID);
        }
      } catch (ClassInformationException e) {
        if (LOGGER.isEnabledFor(Level.ERROR)) {
          LOGGER.error(e);
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
          LOGGER.info("<<getFrom()" + found);
        }
        return found;
      }

    }
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getFrom()" + found);
    }
    return found;

  }

  /**
   * Get the DBTable for this class ID and alias out of the list.
   * Return null if no such table was defined for this class
   *
   * @param classID
   *          the int ClassID
   * @param tableAlias
   *          the String Alias
   * @return a DBTable
   */
  DBTable getFrom(int classID, String tableAlias) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>getFrom(int classID=" + classID + ")");
    }

    List fromList = getFrom();
    DBTable found = null;

    boolean hasBeenFound = false;
    int fromSize = fromList.size();
    for (int i = 0; i < fromSize && !hasBeenFound; i++) {
      DBTable temp = (DBTable) fromList.get(i);
      if (temp.getClassID() == classID && tableAlias.equals(temp.getAlias())) {
        found = temp;
        hasBeenFound = true;
      }
    }

    if (found == null && classID != 0) {
      try {
        ClassInformationManager cim = Ta.getClassInformationManagerImpl();
        ClassInformation ci = cim.getClassInformation(classID);
        // This fallback looks up the base class by id only, ignoring tableAlias. tableAlias must
        // not be null, because equals is called on it.
        found = getFrom(ci.getBaseClassId());
        if (found != null)
        {
          found.setClassID(classID);
        }
      } catch (ClassInformationException e) {
        if (LOGGER.isEnabledFor(Level.ERROR)) {
          LOGGER.error(e);
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
          LOGGER.info("<<getFrom()" + found);
        }
        return found;
      }

    }
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getFrom()" + found);
    }

    return found;

  }

  /**
   * Get the From Expression for the statement
   *
   * @return a String
   * @throws PersistenceException
   */
  String getFromAsString() throws PersistenceException {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>getFromAsString()");
    }
    StringBuffer sb = new StringBuffer();
    int count = 0;
    List<DBTable> allFroms = Lists.newArrayList(getFrom());
    if (!allFroms.isEmpty()) {
      // Only append the first entry without a comma, ensuring that the next one
      // has a comma before it
      addTableToFrom(allFroms.get(0), sb);
      if (allFroms.size() > 1) {
        List<DBTable> joinFroms = allFroms.subList(1, allFroms.size());
        // Only the tables after the first are ordered. They are sorted by type in descending
        // order, so the highest type, including type 4 join tables, comes last. Guava's sortedCopy
        // is stable, so tables of equal type keep the order they were added in.
        Ordering<DBTable> ordering = new Ordering<DBTable>() {

          @Override
          public int compare(DBTable x1, DBTable x2) {
            return ComparisonChain.start().compare(x1.getType(), x2.getType()).result();
          }
        };
        // join tables come last, after all tables separated by commas
        List<DBTable> sortedJoinFroms = Lists.newArrayList(ordering.reverse().sortedCopy(
            joinFroms));
        for (DBTable dbTable : sortedJoinFroms) {
          // Type 4 tables get no comma, because addTableToFrom writes " LEFT JOIN " before their
          // name.
          if (dbTable.getType() != DBTable.TABLE_WITH_JOIN) {
            sb.append(", ");
          }
          addTableToFrom(dbTable, sb);
        }
      }
    }
    String ret = sb.toString();
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getFromAsString(), return:" + ret);
    }
    return ret;
  }

  private void addTableToFrom(DBTable table, StringBuffer sb) {

    boolean isJoinTableDBTable = table.getType() == DBTable.TABLE_WITH_JOIN;

    // An explicit non-empty name wins over any class-id lookup. With class id -1, or a type not
    // handled here, only the alias is written.
    if (table.getName() != null && table.getName().length() > 0) {
      sb.append(table.getName());

    } else {
      try {
        int tableClassID = table.getClassID();

        if (tableClassID != -1) {
          if (table.getType() == DBTable.TABLE) {
            sb.append(Workspace.getTableName(tableClassID));
          } else if (isJoinTableDBTable) {
            sb.append(" LEFT JOIN ");
            sb.append(Workspace.getTableName(tableClassID));
          } else if (table.getType() == DBTable.SEQUENCE) {
            sb.append(Workspace.getSequenceName(tableClassID));
          } else if (table.getType() == DBTable.HISTORY_TABLE) {
            sb.append(Workspace.getHistoryTableName(tableClassID));
          }
        }
      } catch (ClassInformationException cie) {
        throw new PersistenceException(cie, "Could not get table name for "
            + table.getClassID());
      }
    }

    // If the statement is a SELECT, add the alias here.
    if (statementType == SELECT) {
      String alias = table.getAlias();
      if (alias != null) {
        sb.append(" ");
        sb.append(alias);
      }

      // The join clause is added only for SELECT. For other statement types a type 4 table renders
      // as just " LEFT JOIN name".
      if (table.getType() == DBTable.TABLE_WITH_JOIN) // for a join table put the join clause there
      {
        sb.append(table.getJoinClause());
      }
    }
  }

  private String getFunction(int fn) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>getFunction(int fn=" + fn + ")");
    }
    // An index past the array end gives an empty name, so the column renders as "(t0.COL)". A
    // negative index throws ArrayIndexOutOfBoundsException.
    if (fn >= functions.length) {
      LOGGER.info("<<getFunction(), return:");
      return ("");
    }

    String fnString = functions[fn];
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getFunction(), return:" + fnString);
    }
    return fnString;
  }

  boolean isSingleGroupFunction() {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<isSingleGroupFunction(), return:" + singleGroupFunction);
    }
    return singleGroupFunction;
  }

  public void setAbstract(boolean abstractFlag) {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>setAbstract(abstractFlag = " + abstractFlag + ")");
    }

    this.abstractFlag = abstractFlag;
  }

  public boolean isAbstract() {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>getAbstract()" + abstractFlag);
    }

    return this.abstractFlag;
  }

  /**
   * The type of the statement, SELECT, UPDATE, DELETE, INSERT
   *
   * @return The type of the statement SELECT, UPDATE, DELETE, INSERT
   */
  int getStatementType() {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getStatementType(), return:" + statementType);
    }
    return statementType;
  }

  @Override
  public ISqlFragmentContainer getSql() {
    return buildSqlFragmentContainer();
  }

  public boolean isCheckForEmpty() {
    return checkForEmpty;
  }

  public void setCheckForEmpty(boolean checkForEmpty) {
    this.checkForEmpty = checkForEmpty;
  }
}
