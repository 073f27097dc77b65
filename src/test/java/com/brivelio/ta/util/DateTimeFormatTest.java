package com.brivelio.ta.util;

import com.brivelio.ta.persistence.resources.sql.ServerManager;

import java.util.Calendar;

import org.testng.Assert;
import org.testng.annotations.Test;

public class DateTimeFormatTest {

	@Test
	public void db_literal_per_database_type() throws Exception {
		DateTime dt = new DateTime(2005, DateTime.FEBRUARY, 2, 9, 5, 7, 42); // 2 February 2005 09:05:07.042

		// The Calendar field sets the precision: SECOND drops the milliseconds, DATE the time.
		Assert.assertEquals(DateTimeFormat.toDBString(dt, Calendar.SECOND, ServerManager.DATABASE_ORACLE),
				"TO_DATE('02/02/2005 09:05:07', 'DD/MM/YYYY HH24:MI:SS')");
		Assert.assertEquals(DateTimeFormat.toDBString(dt, Calendar.DATE, ServerManager.DATABASE_ORACLE), "TO_DATE('02/02/2005', 'DD/MM/YYYY')");
		Assert.assertEquals(DateTimeFormat.toDBString(dt, Calendar.MILLISECOND, ServerManager.DATABASE_MYSQL), "'2005-02-02 09:05:07.042'");
		Assert.assertEquals(DateTimeFormat.toDBString(dt, Calendar.SECOND, ServerManager.DATABASE_MYSQL), "'2005-02-02 09:05:07'");
		Assert.assertEquals(DateTimeFormat.toDBString(dt, Calendar.DATE, ServerManager.DATABASE_MYSQL), "'2005-02-02'");
		// SQL Server separates the milliseconds with a colon, not a dot.
		Assert.assertEquals(DateTimeFormat.toDBString(dt, Calendar.MILLISECOND, ServerManager.DATABASE_MS_SQL),
				"CONVERT(datetime,'2005-02-02 09:05:07:042')");
		// DB2 keeps the full timestamp even at DATE precision.
		Assert.assertEquals(DateTimeFormat.toDBString(dt, Calendar.DATE, ServerManager.DATABASE_DB2), "TIMESTAMP('2005-02-02-09.05.07.042')");
		// An unknown database type, here 99, gets the #...# form.
		Assert.assertEquals(DateTimeFormat.toDBString(dt, Calendar.SECOND, 99), "#02/02/2005 09:05:07#");
	}

	@Test
	public void date_time_goes_after_the_first_word_of_any_file_name() {
		// Six dash-led numbers go before the first dot, so they follow only the first word.
		Assert.assertTrue(DateTimeFormat.appendDateTimeToFile("report").matches("report(-\\d+){6}"));
		Assert.assertTrue(DateTimeFormat.appendDateTimeToFile("a.b.c").matches("a(-\\d+){6}\\.b\\.c"));
	}
}
