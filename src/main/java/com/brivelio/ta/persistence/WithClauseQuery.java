package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.persistence.resources.PersistenceException;

/**
 * A query that can name sub-queries in a WITH clause. addFrom then takes the given text as is, so
 * it may refer to those names.
 */
public interface WithClauseQuery<T extends TaBusinessEntity> extends Query<T> {

	/**
	 * Adds a with clause to the query.
	 * 
	 * @param withClause - the with clause to add to the query.
	 * @param name - the name of the with clause to use when referencing it.
	 */
	public <E extends TaBusinessEntity> void addWithClause(Query<E> withClause, String name);
	
	/**
	 * Adds a from clause.
	 * 
	 * @param columns - the from reference to add.
	 * 
	 * @throws PersistenceException
	 *             if an error occurs.
	 */
	@Override
	public void addFrom(String columns) throws PersistenceException;
}
