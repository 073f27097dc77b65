package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;

/**
 * A SQL statement that can also be emitted with a limit on the number of rows returned.
 */
interface SQLWithCount extends SQL {
	/**
	 * Creates the Sql limited to the given number of results.
	 * 
	 * @param resultCount
	 *            The result count.
	 * @return the ISqlFragmentContainer
	 */
	ISqlFragmentContainer getSqlWithResultCount(int resultCount);
}
