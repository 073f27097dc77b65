package com.brivelio.ta.util;

import org.testng.Assert;
import org.testng.annotations.Test;

public class PrintArrayListTest {

	@Test
	public void printing_leaves_the_callers_array_as_it_was() {
		int[] ints = {3, 1, 2};
		byte[] bytes = {3, 1, 2};
		StringBuffer sb = new StringBuffer();
		PrintArrayList.print(sb, ints, ",");
		PrintArrayList.print(sb, bytes, ",");
		// The output comes out sorted, with an index before each element and no delimiter after
		// the last, while the arrays below must stay unsorted.
		Assert.assertEquals(sb.toString(), "[0] 1,[1] 2,[2] 3[0] 1,[1] 2,[2] 3");
		Assert.assertEquals(ints, new int[] {3, 1, 2});
		Assert.assertEquals(bytes, new byte[] {3, 1, 2});
	}
}
