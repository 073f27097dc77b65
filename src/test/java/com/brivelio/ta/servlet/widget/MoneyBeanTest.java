/*
 * Parses amounts under US and German default locales. The locale's grouping mark is read as
 * grouping ("1,000" gives 1000 in the US), while the other mark before two digits is read as a
 * decimal ("12,50" gives 12.5).
 */
package com.brivelio.ta.servlet.widget;

import java.util.Locale;
import java.util.Properties;

import org.testng.Assert;
import org.testng.annotations.Test;

public class MoneyBeanTest {

	@Test
	public void amountKeepsGroupingAndTakesEitherDecimalMark() {
		Assert.assertEquals(parse(Locale.US, "1,000"), 1000.0);
		Assert.assertEquals(parse(Locale.US, "12,50"), 12.5);
		Assert.assertEquals(parse(Locale.GERMANY, "1.000"), 1000.0);
		Assert.assertEquals(parse(Locale.GERMANY, "12.50"), 12.5);
	}

	private static double parse(Locale locale, String amount) {
		// The default locale is process-wide, so it is restored in finally even when an assertion
		// fails, leaving later tests unaffected.
		Locale saved = Locale.getDefault();
		Locale.setDefault(locale);
		try {
			MoneyBean bean = new MoneyBean("money");
			Properties props = new Properties();
			props.setProperty("money." + MoneyBean.AMOUNT, amount);
			Assert.assertTrue(bean.saveAndValidateFormParameters(props, null));
			return bean.getAmount();
		} finally {
			Locale.setDefault(saved);
		}
	}
}
