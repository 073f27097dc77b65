/*
 * Checks that QueryImpl.reset keeps the query type. A fresh query keeps its starting type, and
 * after setCountOnly(true) the type read back after reset is 1.
 */
package com.brivelio.ta.persistence.resources;

import org.testng.Assert;
import org.testng.annotations.Test;

/*
 * QueryImplResetTest. reset returns the query to the type it starts with.
 */
public class QueryImplResetTest {

	@Test
	public void testResetKeepsTheQueryType() {
		QueryImpl query = new QueryImpl();
		int initialType = query.getQueryType();

		query.reset();
		Assert.assertEquals(query.getQueryType(), initialType, "a plain query still reads objects after reset");

		query.setCountOnly(true);
		query.reset();
		Assert.assertEquals(query.getQueryType(), 1, "a count-only query stays count-only after reset");
	}
}
