package com.brivelio.ta.util;

import java.util.Arrays;

import org.testng.Assert;
import org.testng.annotations.Test;

public class HashListTest {

	@Test
	public void contains_answers_for_what_the_list_holds() {
		HashList list = new HashList(Arrays.asList("a", "b", "b", "b"));
		Assert.assertTrue(list.contains("a"));
		// Removes index 1, one of three b's; two remain.
		list.remove(1);
		Assert.assertTrue(list.contains("b"));
		// Removes one b only; one still remains.
		list.remove("b");
		Assert.assertTrue(list.contains("b"));
		// Replacing the only a must drop it from contains.
		list.set(0, "c");
		Assert.assertFalse(list.contains("a"));
		Assert.assertTrue(list.contains("c"));
	}
}
