/*
 * Tests that DateBean reads back what it paints. It paints form fields named from the bean's name
 * plus a DateTime field, and saveAndValidateFormParameters reads those fields under the user's
 * locale. The cases cover the short format, which has no seconds box and takes two-digit years, a
 * twelve-hour locale, and a locale that writes the month as a number.
 */
package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.util.DateTime;

import java.util.Properties;

import org.testng.Assert;
import org.testng.annotations.Test;

public class DateBeanTest {

	@Test
	public void shortFormatWithTimeSavesTheDateWithoutASecondsBox() throws Exception {
		DateBean bean = new DateBean("date", new DateTime(2020, DateTime.JANUARY, 15, 10, 20, 30));
		bean.setDateFormat(DateBean.SHORT_FORMAT);
		Assert.assertFalse(bean.paint().contains("date." + DateTime.SECOND), "the short format paints no seconds box");
		Properties props = new Properties();
		props.setProperty(IWidgetBean.USER_LOCALE, "en_GB");
		props.setProperty("date." + DateTime.DATE, "16");
		// The month is sent as "2" and must come back as DateTime.FEBRUARY, so form months are
		// counted from one.
		props.setProperty("date." + DateTime.MONTH, "2");
		props.setProperty("date." + DateTime.YEAR, "2021");
		props.setProperty("date." + DateTime.HOUR, "11");
		props.setProperty("date." + DateTime.MINUTE, "45");
		Assert.assertTrue(bean.saveAndValidateFormParameters(props, null));
		// The expected time keeps 30 seconds from the held value, because the short format sent no
		// seconds field to replace it.
		Assert.assertEquals(bean.getDateTime().getTimeInMillis(),
				new DateTime(2021, DateTime.FEBRUARY, 16, 11, 45, 30).getTimeInMillis());
	}

	@Test
	public void shortFormatKeepsTheCenturyOfATwoDigitYear() throws Exception {
		DateBean bean = new DateBean("date", new DateTime(1940, DateTime.JANUARY, 15, 10, 20, 30));
		bean.setDateFormat(DateBean.SHORT_FORMAT);
		Properties props = new Properties();
		props.setProperty(IWidgetBean.USER_LOCALE, "en_US");
		props.setProperty("date." + DateTime.DATE, "15");
		props.setProperty("date." + DateTime.MONTH, "1");
		// The year "40" must come back as 1940, the century of the held date.
		props.setProperty("date." + DateTime.YEAR, "40");
		props.setProperty("date." + DateTime.HOUR, "10");
		props.setProperty("date." + DateTime.MINUTE, "20");
		Assert.assertTrue(bean.saveAndValidateFormParameters(props, null));
		Assert.assertEquals(bean.getDateTime().get(DateTime.YEAR), 1940);
	}

	@Test
	public void twelveHourLocalePaintsTheHourItReadsBack() throws Exception {
		DateBean bean = new DateBean("date", new DateTime(2020, DateTime.JANUARY, 15, 14, 20, 30));
		Properties props = new Properties();
		props.setProperty(IWidgetBean.USER_LOCALE, "en_US");
		// No date fields are sent, so saving here only sets the locale that painting uses.
		Assert.assertTrue(bean.saveAndValidateFormParameters(props, null));
		// Under a locale that shows twelve-hour times, the hour box must still hold 14, the value
		// saving reads back.
		Assert.assertTrue(bean.paint().matches("(?s).*name=\"date\\." + DateTime.HOUR + "\"[^>]*value=\"14\".*"));
	}

	@Test
	public void monthDropDownSelectsTheMonthHeldWhereTheFormatWritesItAsANumber() throws Exception {
		DateBean bean = new DateBean("date", new DateTime(2020, DateTime.MARCH, 15, 14, 20, 30));
		Properties props = new Properties();
		props.setProperty(IWidgetBean.USER_LOCALE, "ja_JP");
		Assert.assertTrue(bean.saveAndValidateFormParameters(props, null));
		// With ja_JP the month is written as a number, yet the drop-down option for the
		// DateTime.MARCH constant must be the one selected.
		Assert.assertTrue(bean.paint().contains("<option value=\"" + DateTime.MARCH + "\" selected>"));
	}
}
