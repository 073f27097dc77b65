/*
 * Checks that ModelCollection.getModel returns the very Model added under a name, and null for a
 * name never added.
 */
package com.brivelio.ta.configuration;

import org.testng.Assert;
import org.testng.annotations.Test;

public class ModelCollectionTest {

	@SuppressWarnings("unchecked")
	@Test
	public void getModelOfAnAbsentNameIsNull() {
		ModelCollection models = new ModelCollection();
		Model first = new Model("first");
		models.add(first);
		models.add(new Model("second"));
		Assert.assertSame(models.getModel("first"), first);
		Assert.assertNull(models.getModel("third"));
	}
}
