/*
 * Rows hold a key followed by column values, so column 0 is the second element. Sorting by key
 * would leave pear (key 1) first, while sorting by values puts apple first.
 */
package com.brivelio.ta.servlet.widget;

import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.testng.Assert;
import org.testng.annotations.Test;

public class ListViewBeanTest {

	@Test
	public void sortOnTheFirstColumnSortsByItsValuesNotByTheKey() throws Exception {
		ListViewBean list = new ListViewBean("list");
		list.addRow(new Vector<Object>(Arrays.asList(1, "pear")));
		list.addRow(new Vector<Object>(Arrays.asList(2, "apple")));
		Properties props = new Properties();
		props.setProperty("command", ListViewBean.SORT);
		props.setProperty(ListViewBean.COLUMN_SORT_INDEX, "0");
		list.widgetEventOccured(new WidgetEvent(list, null, props, null));
		Assert.assertEquals(list.getRow(0).get(1), "apple");
	}
}
