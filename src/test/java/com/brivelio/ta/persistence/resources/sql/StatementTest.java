/*
 * Checks that the Statement wrapper asks the driver statement on every call to getResultSet,
 * getUpdateCount and getMoreResults. The driver is a dynamic proxy whose position, held in
 * current[0], moves on with each getMoreResults.
 */
package com.brivelio.ta.persistence.resources.sql;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;

import org.testng.Assert;
import org.testng.annotations.Test;

/*
 * StatementTest. The wrapper reports the driver's current result, not the first one it read.
 */
public class StatementTest {

	@Test
	public void testResultsFollowTheDriver() throws Exception {
		// Every call except toString returns null, which is enough here because the test only
		// compares identity.
		final ResultSet resultSet = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {ResultSet.class}, (proxy, method, args) -> method.getName().equals("toString") ? "rs" : null);
		// Results of one execution: a result set, then an update count of 5, then nothing more.
		final int[] current = {0};
		java.sql.Statement driverStatement = (java.sql.Statement) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] {java.sql.Statement.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "getMoreResults":
							current[0]++;
							return Boolean.FALSE;
						case "getUpdateCount":
							// At position 1 the update count is 5; elsewhere it is -1, the JDBC
							// value for no update count.
							return Integer.valueOf(current[0] == 1 ? 5 : -1);
						case "getResultSet":
							return current[0] == 0 ? resultSet : null;
						case "toString":
							return "driverStatement";
						default:
							return null;
					}
				});
		Statement statement = new Statement(null, driverStatement, "pool");

		Assert.assertSame(statement.getResultSet(), resultSet);
		Assert.assertEquals(statement.getUpdateCount(), -1);

		Assert.assertFalse(statement.getMoreResults());
		Assert.assertNull(statement.getResultSet());
		Assert.assertEquals(statement.getUpdateCount(), 5);

		// A second getMoreResults moves the position to 2, where the driver has neither a result
		// set nor an update count, the JDBC sign that no results remain.
		Assert.assertFalse(statement.getMoreResults());
		Assert.assertEquals(statement.getUpdateCount(), -1);
	}
}
