/*
 * Checks that CrossAppFilter.encodeUri keeps %20, turns a path plus into %2B, and a query plus or
 * space into %20.
 */
package com.brivelio.ta.servlet.auth;

import org.testng.Assert;
import org.testng.annotations.Test;

public class CrossAppFilterTest {

	@Test
	public void encodeUriKeepsSpacesAndPlusSignsInThePath() {
		Assert.assertEquals(CrossAppFilter.encodeUri("/docs/a%20b+c.doc"), "/docs/a%20b%2Bc.doc");
		Assert.assertEquals(CrossAppFilter.encodeUri("/docs/a b.doc?name=x+y"), "/docs/a%20b.doc?name=x%20y");
	}
}
