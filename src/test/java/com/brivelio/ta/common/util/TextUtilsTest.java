/*
 * Checks how TextUtils.appendMap writes a map: each entry as key, colon, space, value and
 * TextUtils.LS, with a non-string key and a null value.
 */
package com.brivelio.ta.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.testng.Assert;
import org.testng.annotations.Test;

public class TextUtilsTest {

	@Test
	public void appendMap_writes_values_of_non_string_keys() {
		// A LinkedHashMap keeps insertion order, so the expected text can list the entries in a
		// fixed order.
		Map<Object, Object> map = new LinkedHashMap<Object, Object>();
		map.put(Integer.valueOf(1), "one");
		map.put("two", null);
		StringBuffer sb = TextUtils.appendMap(map, new StringBuffer());
		Assert.assertEquals(sb.toString(), "1: one" + TextUtils.LS + "two: null" + TextUtils.LS);
	}
}
