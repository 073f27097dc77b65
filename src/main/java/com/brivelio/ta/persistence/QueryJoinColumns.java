package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.ClassInformationHelper;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.util.LocalizedMessage;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

/**
 * Holds data used for forming a query join against another table.
 * <p>
 * Select, order and join-from column names are passed without an alias
 * prefix; an InvalidQueryJoinColumnException is thrown if one is found. The
 * alias set with {@link #withAlias(String)} is added when the SQL is built,
 * and selected values are read back using that alias, e.g.
 * 
 * <pre>
 * QueryJoinColumns joinColumns = new QueryJoinColumns().withAlias(&quot;myalias&quot;).withSelect(
 * 		&quot;myfield&quot;);
 * ...
 * String myFieldValue = recordSet.getRecordSetColumnValueAsString(&quot;myalias&quot;, &quot;myfield&quot;);
 * </pre>
 */

public final class QueryJoinColumns implements Cloneable {

	/**
	 * Set only by withJoin(String). Once true, getJoinSql emits joinStatement as is, and the
	 * table, alias and join columns are ignored.
	 */
	private boolean complexJoin = false;
	private String joinStatement = "";
	private String tableAlias;
	private List<String> whereStatements;
	private List<String> extraWhereStatements;
	private String table;
	private List<String> selectColumns;
	private List<OrderColumn> orderColumns;
	private List<OrderColumn> extraOrderColumns;
	private List<JoinColumns> joinColumns;
	/**
	 * Defaults to INNER_JOIN, so a join built without withJoinType is an inner join.
	 */
	private QueryJoinType queryJoinType = QueryJoinType.INNER_JOIN;
	private Class entityClass;

	public enum QueryJoinType {
		LEFT_JOIN, INNER_JOIN;

		/**
		 * Each result starts with a space so it can be appended directly after the preceding SQL.
		 */
		protected String getJoinStatement() {
			String returnString = "";
			switch (this) {
			case LEFT_JOIN:
				returnString = " LEFT JOIN";
				break;
			case INNER_JOIN:
				returnString = " JOIN";
				break;
			default:
				returnString = " JOIN";
				break;
			}

			return returnString;
		}
	}

	public QueryJoinColumns() {
		selectColumns = Lists.newArrayList();
		joinColumns = Lists.newArrayList();
		orderColumns = Lists.newArrayList();
		extraOrderColumns = Lists.newArrayList();
		whereStatements = Lists.newArrayList();
		extraWhereStatements = Lists.newArrayList();
	}

	/**
	 * Adds a pair of columns to the ON clause of the join. The from column
	 * belongs to the main query table, the to column must carry an alias.
	 * 
	 * @param fromJoinColumn an unaliased column name
	 * @param aliasedToJoinColumn an aliased column name, e.g. alias.column
	 * 
	 * @return this
	 */
	public QueryJoinColumns withJoin(String fromJoinColumn, String aliasedToJoinColumn) {
		// Column joins cannot be mixed with a full join statement. This check only fires once
		// complexJoin is set and the statement is null or empty.
		if (complexJoin && Strings.isNullOrEmpty(joinStatement)) {
			throw new InvalidQueryJoinColumnException("QUERYJOINCOLUMNS_ALTERNATIVE_JOIN_SPECIFIED");
		}
		// The from side is always prefixed with UNIONTABLE in getJoinSql, so an alias here would
		// produce a doubly qualified column.
		if (fromJoinColumn.contains(".")) {
			throw new InvalidQueryJoinColumnException("QUERYJOINCOLUMNS_FROM_ALIASED");
		}
		// The to column is written into the ON clause exactly as given, so it must already carry
		// the join alias, e.g. myalias.id.
		if (!aliasedToJoinColumn.contains(".")) {
			throw new InvalidQueryJoinColumnException("QUERYJOINCOLUMNS_TO_NOT_ALIASED");
		}
		joinColumns.add(new JoinColumns(fromJoinColumn, aliasedToJoinColumn));
		return this;
	}

	/**
	 * Adds ascending order columns. Previously added order columns are kept;
	 * the columns are applied in the order given.
	 * <p>
	 * For descending order use {@link #withOrder(String, int)}. <b>These order
	 * columns must not be prefixed with an alias.</b>
	 * 
	 * @param orderColumns the unaliased order column names
	 * @return this
	 */
	public QueryJoinColumns withOrder(String... orderColumns) {
		for (String orderColumn: orderColumns) {
			if (orderColumn.contains(".")) {
				throw new InvalidQueryJoinColumnException(new LocalizedMessage("QUERYJOINCOLUMNS_NO_ALIAS_IN_ORDER",
						new Object[] {orderColumn}));
			}
			this.orderColumns.add(new OrderColumn(orderColumn, Query.ASC));
		}
		return this;
	}

	/**
	 * Sets the order for a specific column. Any previously set order columns
	 * will not be removed and the order passed here will be the <b>last</b> one
	 * used
	 * <p>
	 * NOTE this order column should not be prefixed with an alias. it is
	 * derived from the alias name
	 * 
	 * @param orderColumn the order column name
	 * 
	 * @param order
	 *            0 = ASC 1 = DESC
	 * 
	 * @return this
	 */
	public QueryJoinColumns withOrder(String orderColumn, int order) {
		if (orderColumn.contains(".")) {
			throw new InvalidQueryJoinColumnException(new LocalizedMessage("QUERYJOINCOLUMNS_NO_ALIAS_IN_ORDER",
					new Object[] {orderColumn}));
		}
		// Only 0 and 1 produce ASC or DESC. Any other value emits the column with no direction,
		// which leaves the database default.
		orderColumns.add(new OrderColumn(orderColumn, order));
		return this;

	}

	/**
	 * Adds an extra order by column. Previously added order columns are kept;
	 * extra order columns are applied after those added with withOrder and can
	 * be removed with {@link #clearExtraOrders()}.
	 * <p>
	 * NOTE this order column should not be prefixed with an alias. it is
	 * derived from the alias name
	 * 
	 * @param orderColumn the order column name
	 * @param order
	 *            0 = ASC 1 = DESC
	 */
	public void addExtraOrder(String orderColumn, int order) {
		if (orderColumn.contains(".")) {
			throw new InvalidQueryJoinColumnException(new LocalizedMessage("QUERYJOINCOLUMNS_NO_ALIAS_IN_ORDER",
					new Object[] {orderColumn}));
		}
		extraOrderColumns.add(new OrderColumn(orderColumn, order));
	}

	public boolean hasExtraOrders() {
		return extraOrderColumns.size() > 0;
	}

	/**
	 * Removes all the extra order columns
	 */
	public void clearExtraOrders() {
		// Replaces the list rather than clearing it. A list returned earlier by getOrderColumns is
		// a copy and is not affected either way.
		extraOrderColumns = Lists.newArrayList();
	}

	/**
	 * Sets a complete join statement, used as is in place of a join built
	 * from table, alias and join columns.
	 * <p>
	 * Throws an InvalidQueryJoinColumnException if join columns or a table
	 * have already been set.
	 * 
	 * @param joinStatement the join statement
	 * @return this
	 */
	public QueryJoinColumns withJoin(String joinStatement) {
		// A full join statement excludes column joins and a table. The checks only see what was
		// set before this call, so withTable or withJoin(String, String) called later are not
		// caught here.
		if (!joinColumns.isEmpty()) {
			throw new InvalidQueryJoinColumnException("QUERYJOINCOLUMNS_ALTERNATIVE_JOIN_SPECIFIED");
		}
		if (!Strings.isNullOrEmpty(table)) {
			throw new InvalidQueryJoinColumnException("QUERYJOINCOLUMNS_ALTERNATIVE_JOIN_SPECIFIED");
		}
		this.joinStatement = joinStatement;
		// From here on getJoinSql ignores table, alias and joinColumns.
		complexJoin = true;
		return this;
	}

	/**
	 * Adds unaliased select columns to be returned by the join query.
	 * <p>
	 * The returned values are read with the alias and column name, e.g.
	 * 
	 * <pre>
	 * getRecordSetColumnValueAsString(String alias, String columnName);
	 * getRecordSetColumnValueAsDate(String alias, String columnName);
	 * </pre>
	 * 
	 * @param selectColumns the unaliased column names
	 * 
	 * @return this
	 */
	public QueryJoinColumns withSelect(String... selectColumns) {
		// Every column is checked before any is added, so a rejected call leaves selectColumns
		// unchanged.
		for (String selectColumn: selectColumns) {
			if (selectColumn.contains(".")) {
				throw new InvalidQueryJoinColumnException(new LocalizedMessage("QUERYJOINCOLUMNS_NO_ALIAS_IN_SELECT", new Object[] {selectColumn}));
			}
		}
		this.selectColumns.addAll(Arrays.asList(selectColumns));
		return this;
	}

	/*
	 * Sets the alias to assign to the table being joined to. The aliased join
	 * columns must use this alias, and it prefixes the selected and ordered
	 * columns in the built SQL.
	 * 
	 * @param tableAlias
	 * 
	 * @return this
	 */

	public QueryJoinColumns withAlias(String tableAlias) {
		this.tableAlias = tableAlias;
		return this;

	}

	public String getAlias() {
		return tableAlias;
	}

	/**
	 * Sets the name of the table being joined to.
	 * <p>
	 * The name provided here follows the join keyword, e.g. if the table
	 * parameter was "clab" the join statement would read
	 *
	 * <pre>
	 *             JOIN clab alias ON ...
	 * </pre>
	 * 
	 * @param table
	 *            the name of the table to join to
	 * 
	 * @return this
	 */

	public QueryJoinColumns withTable(String table) {
		this.table = table;
		return this;

	}

	/**
	 * Sets the entity to join to; its table name is used as the join table.
	 * 
	 * @param boClass the entity class to join to
	 * @return this
	 */

	public <E extends TaBusinessEntity> QueryJoinColumns withEntity(Class<E> boClass) {
		entityClass = boClass;
		// The table is taken from the entity. Calling withTable later overrides it, while
		// entityClass is still kept for the persistence service check in checkValid.
		table = ClassInformationHelper.getTableName(boClass); 
		return this;

	}

	/**
	 * Sets the join type, either INNER_JOIN or LEFT_JOIN.
	 * 
	 * @param queryJoinType the join type
	 * 
	 * @return this
	 */

	public QueryJoinColumns withJoinType(QueryJoinType queryJoinType) {
		this.queryJoinType = queryJoinType;
		return this;
	}

	/**
	 * Adds where statements to apply to the join.
	 * 
	 * @param whereStatment
	 *            where statements to apply to the join
	 * 
	 * @return this
	 */

	public QueryJoinColumns withWhere(String... whereStatment) {
		// Statements are stored as raw SQL fragments with no alias check.
		whereStatements.addAll(Arrays.asList(whereStatment));
		return this;
	}

	/**
	 * Adds an extra where statement, which can be removed with
	 * {@link #clearExtraWheres()}.
	 * 
	 * @param whereStatment the where statement
	 */

	public void addExtraWhere(String whereStatment) {
		extraWhereStatements.add(whereStatment);
	}

	/**
	 * Removes all extra where statements
	 */

	public void clearExtraWheres() {
		extraWhereStatements = Lists.newArrayList();
	}

	/**
	 * Each column becomes " alias.col AS alias_col". The alias_col name is the key that
	 * RecordSetImpl.asKey rebuilds from alias and field. For alias CLAB and column id this gives "
	 * CLAB.id AS CLAB_id".
	 */
	public List<String> getAliasedSelectSql() {
		List<String> aliasedSelectSqlList = Lists.newArrayList();
		for (int i = 0; i < this.selectColumns.size(); i++) {
			String selectColumn = this.selectColumns.get(i);
			StringBuffer sb = new StringBuffer();
			sb.append(" ");
			sb.append(tableAlias);
			sb.append(".");
			sb.append(selectColumn);
			sb.append(" ");
			sb.append("AS");
			sb.append(" ");
			sb.append(tableAlias);
			sb.append("_");
			// Column name format
			// e.g. CLAB_clabcontactID
			// field from the table alias followed by underscore then the column
			// name
			sb.append(selectColumn);

			aliasedSelectSqlList.add(sb.toString());
		}
		return aliasedSelectSqlList;
	}

	/**
	 * For alias a, table t and joins (x, a.y) and (z, a.w), this yields " JOIN t a  ON
	 * UNIONTABLE.x = a.y AND  UNIONTABLE.z = a.w". The main query must therefore be aliased
	 * UNIONTABLE. With no join columns the SQL ends at ON, and checkValid rejects that case.
	 */
	public String getJoinSql() {
		StringBuffer sb = new StringBuffer();
		if (complexJoin) {
			sb.append(this.joinStatement);
		} else {
			sb.append(queryJoinType.getJoinStatement());
			sb.append(" ");
			sb.append(this.table);
			sb.append(" ");
			sb.append(this.tableAlias);
			sb.append(" ");
			sb.append(" ON ");
			for (int i = 0; i < this.joinColumns.size(); i++) {
				JoinColumns joinColumn = this.joinColumns.get(i);
			
				sb.append(" ");
				sb.append("UNIONTABLE");
				sb.append(".");
				sb.append(joinColumn.getFromColumn());
				sb.append(" ");
				sb.append("=");
				sb.append(" ");
				sb.append(joinColumn.getToColumn());
				if (i < joinColumns.size() - 1) {
					sb.append(" AND ");
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Regular where statements come first, then extra ones. The result is a new list.
	 */
	public List<String> getWhereSql() {
		List<String> allWheres = Lists.newArrayList();
		allWheres.addAll(whereStatements);
		allWheres.addAll(extraWhereStatements);
		return allWheres;
	}

	/**
	 * Returns the alias_column result names, matching the AS names produced by
	 * getAliasedSelectSql.
	 */
	public List<String> getSelectColumns() {
		List<String> aliasedSelectColumns = Lists.newArrayList();
		for (String selectColumn: this.selectColumns) {
			aliasedSelectColumns.add(toAliasedSelectColumn(selectColumn));
		}
		return aliasedSelectColumns;
	}

	/**
	 * Regular orders come before extra orders. With a root alias r, join alias a and column c,
	 * each entry reads " r.a_c ASC ", addressing the selected column through the outer query.
	 */
	public List<String> getAliasedOrderSql(String rootTableAliasToUse) {
		List<String> aliasedOrderSqlList = Lists.newArrayList();
		getAliasOrdersInternal(orderColumns, aliasedOrderSqlList, rootTableAliasToUse);
		getAliasOrdersInternal(extraOrderColumns, aliasedOrderSqlList, rootTableAliasToUse);

		return aliasedOrderSqlList;
	}

	/**
	 * Returns a new list, so changes to it do not alter this object.
	 */
	public List<OrderColumn> getOrderColumns() {

		List<OrderColumn> orderColumnsList = Lists.newArrayList();
		orderColumnsList.addAll(orderColumns);
		orderColumnsList.addAll(extraOrderColumns);

		return orderColumnsList;
	}

	/**
	 * With no root alias each entry reads " a.c ASC ", which refers to the joined table directly.
	 */
	public List<String> getAliasedOrderSql() {
		return getAliasedOrderSql(null);
	}

	private void getAliasOrdersInternal(List<OrderColumn> orderColumns, List<String> aliasedOrderSqlList, String rootTableAliasToUse) {
		StringBuffer sb;
		/*
		 * Aliased order table name and column
		 */
		for (OrderColumn orderColumn: orderColumns) {
			sb = new StringBuffer();
			sb.append(" ");
			// The table alias, or if supplied the root query table alias
			if (rootTableAliasToUse != null) {
				sb.append(rootTableAliasToUse);
			} else {
				sb.append(tableAlias);
			}

			sb.append(".");
			if (rootTableAliasToUse != null) {
				// With a root alias the column is referenced by its select alias alias_column, so
				// an order column must also be selected for this form to resolve.
				sb.append(tableAlias).append("_");
			}
			sb.append(orderColumn.getColumnName());
			sb.append(" ");
			if (orderColumn.getColumnOrder() == Query.ASC) {
				sb.append("ASC");
			} else if (orderColumn.getColumnOrder() == Query.DESC) {
				sb.append("DESC");
			}
			sb.append(" ");

			aliasedOrderSqlList.add(sb.toString());
		}
	}

	/*
	 * Checks this query join columns object for validity
	 */
	public void checkValid(Query theQuery) {
		// Count-only queries and queries that do not read objects are rejected, because the joined
		// select columns need full rows.
		if (theQuery.getCountOnly()) {
			throw new InvalidQueryJoinColumnException("QUERYJOINCOLUMNS_COUNT_NOT_SUPPORTED");
		}

		if (!theQuery.getReadObjects()) {
			throw new InvalidQueryJoinColumnException("QUERYJOINCOLUMNS_OIDQUERY_NOT_SUPPORTED");
		}

		if (Strings.isNullOrEmpty(table)) {
			throw new InvalidQueryJoinColumnException("QUERYJOINCOLUMNS_NO_TABLE");
		}
		// The check only runs when the join was set with withEntity. A join set by table name
		// alone skips it.
		if (entityClass != null) {
			String joinColumnsPersistenceService = PersistenceHelper.getPersistenceServiceName(this.entityClass);

			String mainQueryPersistenceService = PersistenceUtils.getPersistenceServiceName(theQuery.getMainClassID());

			if (!mainQueryPersistenceService.equals(joinColumnsPersistenceService)) {
				throw new InvalidQueryJoinColumnException("QUERYJOINCOLUMNS_DIFFERENT_PERSISTENCE_SERVICE");
			}

		}

		// Since withJoin(String) adds no join columns, a query using a full join statement also
		// fails here.
		if (joinColumns.isEmpty()) {
			throw new InvalidQueryJoinColumnException("QUERYJOINCOLUMNS_NO_JOINS");
		}

		if (Strings.isNullOrEmpty(tableAlias)) {
			throw new InvalidQueryJoinColumnException("QUERYJOINCOLUMNS_NO_ALIAS");
		}
	}

	private String toAliasedSelectColumn(String selectColumnName) {
		return tableAlias + "_" + selectColumnName;
	}

	@Override
	public String toString() {
		return "QueryJoinColumns [complexJoin=" + complexJoin + ", joinStatement=" + joinStatement + ", tableAlias=" + tableAlias + ", whereStatements="
				+ whereStatements + ", extraWhereStatements=" + extraWhereStatements + ", table=" + table + ", selectColumns=" + selectColumns + ", orderColumns="
				+ orderColumns + ", extraOrderColumns=" + extraOrderColumns + ", joinColumns=" + joinColumns + ", queryJoinType=" + queryJoinType + ", entityClass="
				+ entityClass + "]";
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(complexJoin, joinStatement, whereStatements, extraWhereStatements, tableAlias, table, selectColumns, orderColumns, extraOrderColumns,
				joinColumns, queryJoinType, entityClass);
	}

	@Override
	public boolean equals(Object compareObject) {
		boolean returnValue = false;
		if (compareObject instanceof QueryJoinColumns) {
			QueryJoinColumns queryJoinColumns = (QueryJoinColumns) compareObject;

			returnValue = this.complexJoin == queryJoinColumns.complexJoin && Objects.equal(this.joinStatement, queryJoinColumns.joinStatement) && Objects.equal(this.tableAlias, queryJoinColumns.tableAlias)
					&& Objects.equal(this.whereStatements, queryJoinColumns.whereStatements) && Objects.equal(this.extraWhereStatements, queryJoinColumns.extraWhereStatements)
					&& Objects.equal(this.table, queryJoinColumns.table) && Objects.equal(this.selectColumns, queryJoinColumns.selectColumns)
					&& Objects.equal(this.orderColumns, queryJoinColumns.orderColumns) && Objects.equal(this.extraOrderColumns, queryJoinColumns.extraOrderColumns)
					&& Objects.equal(this.joinColumns, queryJoinColumns.joinColumns) && Objects.equal(this.queryJoinType, queryJoinColumns.queryJoinType)
					&& Objects.equal(this.entityClass, queryJoinColumns.entityClass);

		}
		return returnValue;
	}

	@Override
	public Object clone() {
		// super.clone copies the fields by reference. Each list is then copied so that adding to
		// the clone does not change this object. The list elements themselves are shared.
		QueryJoinColumns clone = null;
		try {
			clone = (QueryJoinColumns) super.clone();
			clone.selectColumns = Lists.newArrayList(this.selectColumns);
			clone.orderColumns = Lists.newArrayList(this.orderColumns);
			clone.extraOrderColumns = Lists.newArrayList(this.extraOrderColumns);
			clone.joinColumns = Lists.newArrayList(this.joinColumns);
			clone.whereStatements = Lists.newArrayList(this.whereStatements);
			clone.extraWhereStatements = Lists.newArrayList(this.extraWhereStatements);
			clone.entityClass = this.entityClass;
			clone.queryJoinType = this.queryJoinType;
		} catch (CloneNotSupportedException e) {
			// Will never be thrown
		}
		return clone;
	}

}
