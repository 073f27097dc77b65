/*
 * Wraps a query so that it can load record sets. Nearly every Query call is forwarded unchanged to
 * the wrapped QueryImpl, which holds all from, where, order and relationship-join state. This
 * object keeps only the list of QueryJoinColumns. The constructor marks the wrapped query as a
 * record-set query and starts an empty list, and addQueryJoinColumns checks each entry against the
 * wrapped query before appending it. When getSql(dbType) runs, the list is handed to the wrapped
 * query's getSql(list, dbType), so the extra join columns reach the SQL through that call.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.QueryJoinColumns;
import com.brivelio.ta.persistence.RecordSetQuery;
import com.brivelio.ta.persistence.UnionAllQuery;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.util.DateTime;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A wrapper for the query object used when loading record sets. It delegates
 * everything to the base query passed in the constructor.
 * 
 * For record sets {@link QueryJoinColumns} can be added; they are passed to the
 * base query when its SQL is generated.
 */
public class RecordSetQueryImpl<T extends TaBusinessEntity> extends QueryImpl<T> implements RecordSetQuery<T> {

  private static final Logger LOGGER = Logger.getLogger(RecordSetQueryImpl.class);

  /**
   * Set once in the constructor and returned by getBaseQuery. Configuring either this wrapper or
   * the returned query therefore changes the same from, where and order state.
   */
  private QueryImpl<T> baseQuery;

  /**
   * Create a record set query object that wraps a base query. When the
   * {@link RecordSetQuery} methods are called, we pass the calls through to the
   * base query.
   * 
   * @param query the query to delegate to
   */
  public RecordSetQueryImpl(Query<T> query) {
    // The cast requires the passed query to be a QueryImpl. Any other Query implementation fails
    // here with a ClassCastException, so baseQuery is never assigned.
    this.baseQuery = (QueryImpl<T>) query;
    // The wrapped query is marked directly because it is the object that builds the SQL. The
    // overriding setRecordSetQueryType on this wrapper forwards to the same call.
    baseQuery.setRecordSetQueryType();
    // The list belongs to this wrapper and starts empty for every new instance.
    queryJoinColumnsList = Lists.newArrayList();
  }

  /**
   * The record-set type comes from this wrapper, whatever type the wrapped query would report.
   */
  @Override
  public int getQueryType() {
    return QUERY_RECORDSET;
  };

  /**
   * This wrapper's list goes to the wrapped query as an argument, so join columns added through
   * addQueryJoinColumns take part in the SQL built by this call.
   */
  @Override
  public ISqlFragmentContainer getSql(int dbType) {
    return baseQuery.getSql(queryJoinColumnsList, dbType);
  }

  /**
   * checkValid runs against the wrapped query before the add, so an entry it rejects by throwing
   * is never stored. Entries are kept in call order, and duplicates are kept too.
   */
  @Override
  public <T2 extends TaBusinessEntity> void addQueryJoinColumns(QueryJoinColumns queryJoinColumns) {
    queryJoinColumns.checkValid(baseQuery);
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Adding query join columns to query " + queryJoinColumns);
    }
    queryJoinColumnsList.add(queryJoinColumns);
  }

  @Override
  public Query<T> getBaseQuery() {
    return baseQuery;
  }

  /**
   * The list itself is returned, so any change a caller makes to it also changes what the next
   * getSql(dbType) uses.
   */
  @Override
  public List<QueryJoinColumns> getQueryJoinColumns() {
    return queryJoinColumnsList;
  }

  /**
   * Only this wrapper's list is emptied. The from, where, order and rel-join state held by the
   * wrapped query stays as it was.
   */
  @Override
  public void clearQueryJoinColumns() {
    queryJoinColumnsList.clear();
  }

  /**
   * From here to the end, each method passes its arguments unchanged to the wrapped query and
   * returns that query's result. Checked exceptions it throws pass straight through.
   */
  @Override
  public void addFrom(int classType, String alias) {
    baseQuery.addFrom(classType, alias);
  }

  @Override
  public void addFrom(RelInformation relInfo, String dbAlias) throws PersistenceException, ClassInformationException {
    baseQuery.addFrom(relInfo, dbAlias);
  }

  @Override
  public void addFrom(String fromClause) {
    baseQuery.addFrom(fromClause);
  }

  @Override
  public void addFrom(String tableName, String tableAlias) {
    baseQuery.addFrom(tableName, tableAlias);
  }

  @Override
  public void addJoin(String column1, String column2) {
    baseQuery.addJoin(column1, column2);
  }

  @Override
  public void addJoin(String column1, String column2, int outerJoinDirection) {
    baseQuery.addJoin(column1, column2, outerJoinDirection);
  }

  @Override
  public void addOrder(String column, String order, int dir) {
    baseQuery.addOrder(column, order, dir);
  }

  @Override
  public void addOrder(String order) {
    baseQuery.addOrder(order);
  }

  @Override
  public void addOrder(String columnName, int orderBy) {
    baseQuery.addOrder(columnName, orderBy);
  }

  @Override
  public void addRelJoin(String columnAlias, RelInformation relInformation, String relTableAlias) throws TaException {
    baseQuery.addRelJoin(columnAlias, relInformation, relTableAlias);
  }

  @Override
  public void addRelJoin(String columnAlias, int inverseSideClassID, String relName, String relTableAlias) throws TaException {
    baseQuery.addRelJoin(columnAlias, inverseSideClassID, relName, relTableAlias);
  }

  @Override
  public void addWhere(String column, int operation, BigDecimal value) {
    baseQuery.addWhere(column, operation, value);
  }

  @Override
  public void addWhere(String column, int operation, Boolean value) {
    baseQuery.addWhere(column, operation, value);
  }

  @Override
  public void addWhere(String column, int operation, DateTime value) {
    baseQuery.addWhere(column, operation, value);
  }

  @Override
  public void addWhere(String column, int operation, DateTime value, int precision) {
    baseQuery.addWhere(column, operation, value, precision);
  }

  @Override
  public void addWhere(String column, int operation, Double value) {
    baseQuery.addWhere(column, operation, value);
  }

  @Override
  public void addWhere(String column, int operation, Integer value) {
    baseQuery.addWhere(column, operation, value);
  }

  @Override
  public void addWhere(String column, int operation, Long value) {
    baseQuery.addWhere(column, operation, value);
  }

  @Override
  public void addWhere(String column, int operation, Money value) {
    baseQuery.addWhere(column, operation, value);
  }

  /**
   * Package-private hooks are forwarded as well, so framework code calling them on the wrapper
   * reads the wrapped query's rel joins.
   */
  @Override
  RelInformation getRelInformationForRelJoin(String dbAlias) {
    return baseQuery.getRelInformationForRelJoin(dbAlias);
  }

  @Override
  public void addFrom(DBTable so) {
    baseQuery.addFrom(so);
  }

  @Override
  public List getFrom() {
    return baseQuery.getFrom();
  }

  @Override
  public int getMainClassID() {
    return baseQuery.getMainClassID();
  }

  /**
   * The wrapped query receives the argument, so the where state this wrapper inherits from
   * QueryImpl is left untouched.
   */
  @Override
  protected void setWhereInternal(Query query) {
    baseQuery.setWhereInternal(query);
  }

  @Override
  public void addWhere(String aString) {
    baseQuery.addWhere(aString);
  }

  @Override
  public void addWhere(String aString, DateTime date) throws PersistenceException {
    baseQuery.addWhere(aString, date);
  }

  @Override
  public void addWhere(String whereString, DateTime date, int datePrecision) throws PersistenceException {
    baseQuery.addWhere(whereString, date, datePrecision);
  }

  @Override
  public boolean getReadObjects() {
    return baseQuery.getReadObjects();
  }

  @Override
  public void setReadObjects(boolean readObjects) {
    baseQuery.setReadObjects(readObjects);
  }

  @Override
  public boolean getCountOnly() {
    return baseQuery.getCountOnly();
  }

  @Override
  public void setCountOnly(boolean countOnly) {
    baseQuery.setCountOnly(countOnly);
  }

  @Override
  public boolean getDistinctQuery() {
    return baseQuery.getDistinctQuery();
  }

  @Override
  public void setDistinctQuery(boolean hasDistinctQuery) {
    baseQuery.setDistinctQuery(hasDistinctQuery);
  }

  @Override
  public boolean getOverwriteExistingObjects() {
    return baseQuery.getOverwriteExistingObjects();
  }

  @Override
  public void setOverwriteExistingObjects(boolean overwriteExistingObjects) {
    baseQuery.setOverwriteExistingObjects(overwriteExistingObjects);
  }

  @Override
  public boolean getRestrictInheritance() {
    return baseQuery.getRestrictInheritance();
  }

  @Override
  public void setRestrictInheritance(boolean restrictInheritance) {
    baseQuery.setRestrictInheritance(restrictInheritance);
  }

  @Override
  public String getDBDate() throws PersistenceException {
    return baseQuery.getDBDate();
  }

  @Override
  public String getDBDate(DateTime date, int precision) throws PersistenceException {
    return baseQuery.getDBDate(date, precision);
  }

  @Override
  public void addWhere(String where, Date date) throws PersistenceException {
    baseQuery.addWhere(where, date);
  }

  @Override
  public void addWhere(String where, Date date, int datePrecision) throws PersistenceException {
    baseQuery.addWhere(where, date, datePrecision);
  }

  @Override
  public boolean hasWhere() {
    return baseQuery.hasWhere();
  }

  @Override
  public String getWhere() {
    return baseQuery.getWhere();
  }

  @Override
  public List getJoinFields() {
    return baseQuery.getJoinFields();
  }

  @Override
  public boolean hasRelJoin() {
    return baseQuery.hasRelJoin();
  }

  @Override
  public List getRelJoins() {
    return baseQuery.getRelJoins();
  }

  /**
   * Only the wrapped query is reset. Join columns in this wrapper's list survive and have to be
   * removed with clearQueryJoinColumns.
   */
  @Override
  public void reset() {
    baseQuery.reset();
  }

  /**
   * The answer reflects only the wrapped query. Join columns held by this wrapper do not count.
   */
  @Override
  boolean isEmpty() {
    return baseQuery.isEmpty();
  }

  @Override
  void resetWhere() {
    baseQuery.resetWhere();
  }

  /**
   * The text comes from the wrapped query alone and does not include this wrapper's join columns.
   */
  @Override
  public String toString() {
    return baseQuery.toString();
  }

  @Override
  public String getQueryInfo() {
    return baseQuery.getQueryInfo();
  }

  @Override
  public boolean isRelQuery() {
    return baseQuery.isRelQuery();
  }

  @Override
  public List getRelQueryDetails() {
    return baseQuery.getRelQueryDetails();
  }

  @Override
  public RelQueryAdorner getRelQueryAdorner() {
    return baseQuery.getRelQueryAdorner();
  }

  @Override
  public void addWhere(String column, int operation, String value) {
    baseQuery.addWhere(column, operation, value);
  }

  @Override
  public void addWhere(String column, int operation, String value, boolean isCaseInsensitive) {
    baseQuery.addWhere(column, operation, value, isCaseInsensitive);
  }

  @Override
  public void addWhere(String columnString, int operation, Short value) {
    baseQuery.addWhere(columnString, operation, value);
  }

  @Override
  public void addWhere(String column, int operation, TaEnum value) {
    baseQuery.addWhere(column, operation, value);
  }

  @Override
  public void addWhere(String column, int operation, Object value) {
    baseQuery.addWhere(column, operation, value);
  }

  @Override
  public void preProcessForRelJoins() {
    baseQuery.preProcessForRelJoins();
  }

  @Override
  public List getClassListsForRelJoins() {
    return baseQuery.getClassListsForRelJoins();
  }

  @Override
  public List getClassJoinPermutations() {
    return baseQuery.getClassJoinPermutations();
  }

  /**
   * Only the argument query is handed on; this wrapper itself is not passed to the wrapped query.
   */
  @Override
  public UnionAllQuery createUnionAll(Query query) {
    return baseQuery.createUnionAll(query);
  }

  @Override
  public UnionAllQuery createUnionAll(String subQueryAlias, Query query) {
    return baseQuery.createUnionAll(subQueryAlias, query);
  }

  @Override
  public SQLUnionStatement getSQLUnionStatement(String identifier, int dbType) {
    return baseQuery.getSQLUnionStatement(identifier, dbType);
  }

  @Override
  public SQLCountStatementCollection getSQLCountStatementCollection(int dbType) {
    return baseQuery.getSQLCountStatementCollection(dbType);
  }

  @Override
  public DuplicatesMap getDuplicatesMap() {
    return baseQuery.getDuplicatesMap();
  }

  @Override
  public void setDuplicatesMap(DuplicatesMap duplicatesMap) {
    baseQuery.setDuplicatesMap(duplicatesMap);
  }

  @Override
  public void setIgnorePartition(boolean ignorePartition) {
    baseQuery.setIgnorePartition(ignorePartition);
  }

  @Override
  public boolean getIgnorePartition() {
    return baseQuery.getIgnorePartition();
  }

  /**
   * This forwards rather than setting anything on this wrapper, whose type is fixed by
   * getQueryType.
   */
  @Override
  protected void setRecordSetQueryType() {
    baseQuery.setRecordSetQueryType();
  }

  /**
   * The caller's list is used instead of this wrapper's own. getSql(dbType) is the call that
   * supplies the wrapper's list.
   */
  @Override
  ISqlFragmentContainer getSql(List<QueryJoinColumns> extraJoinFields, int dbType) {
    return baseQuery.getSql(extraJoinFields, dbType);
  }

  @Override
  public void fetchRel(String... aMemberName) {
    baseQuery.fetchRel(aMemberName);
  }

  @Override
  public void addOrderFields(List orderFields) {
    baseQuery.addOrderFields(orderFields);
  }

  @Override
  public boolean hasOrder() {
    return baseQuery.hasOrder();
  }

  @Override
  public String getOrder() {
    return baseQuery.getOrder();
  }

  @Override
  public List getOrderFields() {
    return baseQuery.getOrderFields();
  }

  /**
   * The count is stored in the wrapped query, so getResultCount on either object returns the same
   * value.
   */
  @Override
  public void setResultCount(int resultCount) {
    baseQuery.setResultCount(resultCount);
  }

  @Override
  public void setLoadAndCountMode() {
    baseQuery.setLoadAndCountMode();
  }

  @Override
  public void addOrder(String column, String order) {
    baseQuery.addOrder(column, order);
  }

  @Override
  public int getResultCount() {
    return baseQuery.getResultCount();
  }

  /**
   * Like the other protected and package-private overrides, this changes only the wrapped query's
   * state.
   */
  @Override
  protected void setEmptyCheck(boolean emptyCheck) {
    baseQuery.setEmptyCheck(emptyCheck);
  }

}
