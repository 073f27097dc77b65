/*
 * Declares the query operations this package needs beyond Query for TaBusinessEntity types:
 * relationship queries and joins, extra FROM tables, per-class join permutations and a duplicates
 * map, all package-private.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.persistence.Query;

import java.util.List;

interface TaQuery<T extends TaBusinessEntity> extends Query<T> {
	public boolean isRelQuery();
	public List getRelQueryDetails();
	@Override
	public RelQueryAdorner getRelQueryAdorner();
	public boolean hasRelJoin();
	public List getRelJoins();
	public void addFrom(DBTable table);
	public String getQueryInfo();
	public void preProcessForRelJoins();
	public List getClassListsForRelJoins();
	public List getClassJoinPermutations();
	public void setDuplicatesMap(DuplicatesMap duplicates);
}
