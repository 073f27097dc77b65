package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.TaBusinessEntity;

import java.util.List;

/**
 * A query to support union of tables to return recordsets containing multiple query object results
 */
public interface RecordSetQuery<T extends TaBusinessEntity> extends Query<T> {

	/*
	 * Returns the base query from which this recordset was created
	 */
	public Query getBaseQuery();

	/*
	 * Adds join columns to this query
	 */
	public <E extends TaBusinessEntity> void addQueryJoinColumns(QueryJoinColumns queryJoinColums);

	/*
	 * Returns the join columns set against this query
	 */
	public List<QueryJoinColumns> getQueryJoinColumns();

	/*
	 * Clears all the joincolumns from this query
	 */
	void clearQueryJoinColumns();

}
