package com.brivelio.ta.util;

import java.util.HashSet;
import java.util.Set;

import org.testng.Assert;
import org.testng.annotations.Test;

public class AdaptiveDataSnapshotUtilsTest {

	/** Adaptive data without an equals override. */
	static class Item {
		String name;

		Item() {
		}

		Item(String name) {
			this.name = name;
		}
	}

	@Test
	public void setOfAdaptiveDataEqualsItsCopyAndSeesAChange() {
		Set<Item> items = new HashSet<Item>();
		items.add(new Item("a"));
		items.add(new Item("b"));
		AdaptiveDataSnapshotUtils utils = new AdaptiveDataSnapshotUtils();
		@SuppressWarnings("unchecked")
		Set<Item> copy = (Set<Item>) utils.getCopy(items);
		Assert.assertTrue(utils.areEqual(items, copy));
		// Changing an item of the copy must not reach the original, so the copy holds its own
		// items.
		copy.iterator().next().name = "c";
		Assert.assertFalse(utils.areEqual(items, copy));
	}
}
