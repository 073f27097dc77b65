package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.WithClauseQuery;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.impl.SimpleSql;
import com.brivelio.ta.util.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A query preceded by named sub-queries: WITH name1 AS (sql1), name2 AS (sql2) SELECT ...
 * The with clauses keep the order in which they were added, so a later one may refer to an
 * earlier one; their parameter values are bound ahead of those of the main query.
 */
public class WithClauseQueryImpl<T extends TaBusinessEntity> extends QueryImpl<T> implements WithClauseQuery<T> {
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(WithClauseQueryImpl.class.getName()));

	/**
	 * Insertion order is the order the clauses appear in the WITH list.
	 */
	private final Map<String, Query<?>> withClauses = new LinkedHashMap<String, Query<?>>();

	/**
	 * A holder of with clauses only; its own select is built by the caller.
	 */
	public WithClauseQueryImpl() {
	}

	public WithClauseQueryImpl(int classID, String alias) {
		super(classID, alias);
	}

	@Override
	public <E extends TaBusinessEntity> void addWithClause(Query<E> withClause, String name) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>addWithClause(withClause=" + LogUtils.getSqlLog(withClause) + ", name=" + name + ")");
		}
		// Reusing a name replaces its query but keeps the position where the name was first added.
		withClauses.put(name, withClause);
	}

	/**
	 * @param dbType the database type
	 * @return the WITH prefix of all with clauses (empty when there is none)
	 */
	public ISqlFragmentContainer getWithClausesSql(int dbType) {
		SimpleSql sql = new SimpleSql();
		// "WITH " goes before the first clause, ", " before each later one; two clauses a and b
		// give "WITH a AS (q1) , b AS (q2) ".
		String separator = "WITH ";
		for (Map.Entry<String, Query<?>> withClause : withClauses.entrySet()) {
			sql.append(separator + withClause.getKey() + " AS (");
			sql.append(withClause.getValue().getSql(dbType));
			sql.append(") ");
			separator = ", ";
		}
		return sql;
	}

	@Override
	public ISqlFragmentContainer getSql(int dbType) {
		// Without with clauses the plain query is returned, with no WITH prefix.
		if (withClauses.isEmpty()) {
			return super.getSql(dbType);
		}
		SimpleSql sql = new SimpleSql();
		// The prefix comes first, so its parameters are bound ahead of those of the main query.
		sql.append(getWithClausesSql(dbType));
		sql.append(super.getSql(dbType));
		return sql;
	}
}
