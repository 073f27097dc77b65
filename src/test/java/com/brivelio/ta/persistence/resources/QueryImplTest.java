/*
 * Tests for QueryImpl that check the SQL text and the bound parameter values it builds from
 * addFrom and addWhere calls, then run one query against stored data. A fresh QueryImpl is made
 * before each test, so conditions never carry over between tests. The where-clause tests read
 * state directly: the where text through getWhere and the bound values through whereSqlContainer.
 * The last test commits a Car in its own transaction before querying it, so it needs a working
 * persistence layer.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.QueryHelper;
import com.brivelio.ta.persistence.QueryJoinColumns;
import com.brivelio.ta.persistence.RecordSet;
import com.brivelio.ta.persistence.RecordSetQuery;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.test.garage.bo.Car;
import com.brivelio.ta.transaction.TransactionManager;
import com.brivelio.ta.util.DateTime;

import java.util.Date;
import java.util.List;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/*
 * QueryImplTest. Testing QueryImpl for the FROM and WHERE clauses
 * and getSql.
 */
public class QueryImplTest extends TATestRunner {
	/**
	 * Replaced before every test by setup, so each test starts with no FROM or WHERE state.
	 */
	QueryImpl queryImpl;
			
	@BeforeMethod
	public void setup(){
		queryImpl = new QueryImpl();
	}
	
	/**
	 * Alias for the Car table: it stays lower case after the table name in FROM, but is
	 * upper-cased as MYCAR when it prefixes the selected columns.
	 */
	final static String tableCode = "mycar";
	
	// test the addFrom(int, String) method
	@Test
	public void testAddFromIntString(){
		// The inner select on TCar is wrapped as UNIONTABLE and ordered by C and I. The last
		// condition, mycar.C = ?, comes from addFrom's class ID and is added after the three
		// explicit conditions.
		String expectedSQL = "SELECT UNIONTABLE.C, UNIONTABLE.I, " +
				"UNIONTABLE.FLAGS, UNIONTABLE.PARTITIONID, UNIONTABLE.LASTUPDATEDATE, " +
				"UNIONTABLE.BOEVERSION, UNIONTABLE.C_OSUSER_UPDATEDBY, " +
				"UNIONTABLE.I_OSUSER_UPDATEDBY, UNIONTABLE.MILEAGE, " +
				"UNIONTABLE.REGISTRATION, UNIONTABLE.STEREO, " +
				"UNIONTABLE.C_CUSTOMR_OWNS, UNIONTABLE.I_CUSTOMR_OWNS, " +
				"UNIONTABLE.C_PCUSTOMR_POWNS, UNIONTABLE.I_PCUSTOMR_POWNS, " +
				"UNIONTABLE.C_CARPART_STEERINGWHEEL, UNIONTABLE.I_CARPART_STEERINGWHEEL, " +
				"UNIONTABLE.C_CUSTOMR_TESTDBORELOWN, UNIONTABLE.I_CUSTOMR_TESTDBORELOWN " +
				"FROM ( SELECT MYCAR.C, MYCAR.I, " +
				"MYCAR.FLAGS, MYCAR.PARTITIONID, MYCAR.LASTUPDATEDATE, MYCAR.BOEVERSION, " +
				"MYCAR.C_OSUSER_UPDATEDBY, MYCAR.I_OSUSER_UPDATEDBY, MYCAR.MILEAGE, " +
				"MYCAR.REGISTRATION, MYCAR.STEREO, " +
				"MYCAR.C_CUSTOMR_OWNS, MYCAR.I_CUSTOMR_OWNS, " + 
				"MYCAR.C_PCUSTOMR_POWNS, MYCAR.I_PCUSTOMR_POWNS, " +
				"MYCAR.C_CARPART_STEERINGWHEEL, MYCAR.I_CARPART_STEERINGWHEEL, " +
				"MYCAR.C_CUSTOMR_TESTDBORELOWN, MYCAR.I_CUSTOMR_TESTDBORELOWN " +
				"FROM TCar mycar " +
				"WHERE mycar.registration LIKE ? AND mycar.i = ? AND mycar.mileage >= ? " +
				"AND mycar.C = ? ) UNIONTABLE ORDER BY UNIONTABLE.C, UNIONTABLE.I";
		// Equal to the literal passed to the LIKE condition, so it can check the first bound
		// value.
		String carReg = "04-D-1234";
		Integer iValue = 1234;
		Long mileage = 1234567890L;

		// Sets TCar as the table under the alias and makes the class ID the fourth bound
		// parameter.
		queryImpl.addFrom(Car.CLASSID,tableCode);
		// Parameters are bound in the order the calls are made.
		queryImpl.addWhere("mycar.registration",Query.LIKE,"04-D-1234");
		queryImpl.addWhere("mycar.i",Query.EQUAL,iValue);
		queryImpl.addWhere("mycar.mileage",Query.GREATER_OR_EQUAL,mileage);
		
		// The asserted SQL lists every column of the table code and follows it with ORDER BY; the
		// effect of the database type argument is shown only through this output.
		ISqlFragmentContainer sqlFragmentContainer = queryImpl.getSql(ServerManager.DATABASE_ORACLE);
		Assert.assertEquals(sqlFragmentContainer.getSql(), expectedSQL);
		// Four values: three from addWhere and one from the class filter.
		Assert.assertEquals(sqlFragmentContainer.getParameterValues().size(), 4);
		Assert.assertEquals(sqlFragmentContainer.getParameterValues().get(0), carReg);
		Assert.assertEquals(sqlFragmentContainer.getParameterValues().get(1), iValue);
		Assert.assertEquals(sqlFragmentContainer.getParameterValues().get(2), mileage);
		// The class ID is bound as its String form, not as an int, so the comparison uses
		// String.valueOf.
		Assert.assertEquals(sqlFragmentContainer.getParameterValues().get(3), String.valueOf(Car.CLASSID));

	}

	@Test
	public void testAddWhereString(){
		String where = "COLUMN_A = 'TEST' AND COLUMN_B = 'TEST2'";
		
		// A where string with no placeholders is stored as it is, and getWhere returns it
		// unchanged.
		queryImpl.addWhere(where);
		
		Assert.assertTrue(queryImpl.hasWhere());
		Assert.assertEquals(where,queryImpl.getWhere());
	}
	
	@Test
	public void testAddWhereDateWithDefaultPrecisionDATE(){
		String where = "DATE_COLUMN = ?";
		Date testDate = new Date();
		
		String todaysDate = DateTime.getShortDateFormatter().format(testDate);
		// The %D placeholder becomes ? in the where text, and the Date is bound wrapped in
		// QueryImpl.QueryDate.
		queryImpl.addWhere("DATE_COLUMN = %D", testDate);
		
		Assert.assertTrue(queryImpl.hasWhere());
		Assert.assertEquals(where,queryImpl.getWhere());
		Assert.assertTrue(queryImpl.whereSqlContainer.getParameterValues().get(0) instanceof QueryImpl.QueryDate);
		// With no precision given, the wrapper's toString uses the short date format, so only the
		// date part is compared.
		Assert.assertEquals(todaysDate,queryImpl.whereSqlContainer.getParameterValues().get(0).toString());

	}
	
	@Test
	public void testAddWhereDateWithPrecisionSECOND(){
		String where = "DATE_COLUMN = ?";
		Date testDate = new Date();
		
		String todaysDate = DateTime.getLongFormatterNoTimezone().format(testDate);
		// Passing DateTime.SECOND switches the bound date to the long format without timezone; the
		// where text is the same as with the default precision.
		queryImpl.addWhere("DATE_COLUMN = %D", testDate, DateTime.SECOND);
		
		Assert.assertTrue(queryImpl.hasWhere());
		Assert.assertEquals(where,queryImpl.getWhere());
		Assert.assertTrue(queryImpl.whereSqlContainer.getParameterValues().get(0) instanceof QueryImpl.QueryDate);
		Assert.assertEquals(todaysDate,queryImpl.whereSqlContainer.getParameterValues().get(0).toString());

	}

	@Test
	public void testAddWhereDateTimeWithDefaultPrecisionDATE(){
		String where = "DATETIME_COLUMN = ?";
		DateTime testDateTime = new DateTime();
		
		// Without a precision argument, a DateTime is rendered as toString(DateTime.DATE), which the
		// test name calls DATE precision.
		String todaysDate = testDateTime.toString(DateTime.DATE);
		// The DateTime is wrapped in a QueryDate just as a java.util.Date is.
		queryImpl.addWhere("DATETIME_COLUMN = %D", testDateTime);
		
		Assert.assertTrue(queryImpl.hasWhere());
		Assert.assertEquals(where,queryImpl.getWhere());
		Assert.assertTrue(queryImpl.whereSqlContainer.getParameterValues().get(0) instanceof QueryImpl.QueryDate);
		Assert.assertEquals(todaysDate,queryImpl.whereSqlContainer.getParameterValues().get(0).toString());

	}

	@Test
	public void testAddWhereDateTimeWithPrecisionSECOND(){
		String where = "DATETIME_COLUMN = ?";
		DateTime testDateTime = new DateTime();
		
		String todaysDate = testDateTime.toString(DateTime.SECOND);
		// With SECOND precision the wrapper renders through toString(DateTime.SECOND), so time
		// down to seconds is included.
		queryImpl.addWhere("DATETIME_COLUMN = %D", testDateTime, DateTime.SECOND);
		
		Assert.assertTrue(queryImpl.hasWhere());
		Assert.assertEquals(where,queryImpl.getWhere());
		Assert.assertTrue(queryImpl.whereSqlContainer.getParameterValues().get(0) instanceof QueryImpl.QueryDate);
		Assert.assertEquals(todaysDate,queryImpl.whereSqlContainer.getParameterValues().get(0).toString());

	}
	
	@Test
	public void testAddWhereIntParam() {
		queryImpl.addWhere("InOrder",Query.EQUAL,Integer.valueOf(5));
		Assert.assertTrue(queryImpl.hasWhere());
		// A bare column name is upper-cased and quoted, so InOrder becomes "INORDER".
		Assert.assertEquals(queryImpl.getWhere(),"\"INORDER\" = ?");
		
		queryImpl.addWhere("t0.InOrder",Query.EQUAL,Integer.valueOf(5));
		Assert.assertTrue(queryImpl.hasWhere());
		// A qualified name keeps its t0. prefix and quotes only the column part; the second
		// condition is joined to the first with AND.
		Assert.assertEquals(queryImpl.getWhere(),"\"INORDER\" = ? AND t0.\"INORDER\" = ?");
	}

	@Test
	public void recordSetQueryOfALoadAndCountQueryReadsItsRowAndJoin() {
		// The nanoTime suffix makes the registration differ from one run to the next, so the EQUAL
		// filter can expect one row.
		String registration = "RS" + System.nanoTime() % 100000000L;
		TransactionManager.create();
		Car car = new Car();
		car.setRegistration(registration);
		TransactionManager.commit();
		Query<Car> query = QueryHelper.create(Car.CLASSID, "c");
		query.addWhere("c.REGISTRATION", Query.EQUAL, registration);
		// Load-and-count mode lets the same record set query serve both executeRecordSet and
		// executeRecordSetAndCount.
		query.setLoadAndCountMode();
		RecordSetQuery<Car> recordSetQuery = QueryHelper.createRecordSetQuery(query);
		recordSetQuery.setCountOnly(false);
		// Joins TCar to itself as SAME on I, so the joined REGISTRATION column must hold the same
		// registration as the loaded Car.
		recordSetQuery.addQueryJoinColumns(new QueryJoinColumns().withTable("TCar").withAlias("SAME")
				.withJoin("I", "SAME.I").withSelect("REGISTRATION"));

		List<RecordSet<Car>> recordSets = QueryHelper.executeRecordSet(recordSetQuery);
		Assert.assertEquals(recordSets.size(), 1);
		Assert.assertEquals(recordSets.get(0).getEntity().getOid(), car.getOid());
		Assert.assertEquals(recordSets.get(0).getRecordSetColumnValue("SAME", "REGISTRATION"), registration);
		// The count query must agree with the single row returned above.
		Assert.assertEquals(QueryHelper.executeRecordSetAndCount(recordSetQuery).getNumberOfRows(), 1);
	}
}
