/*
 * Reads test results for one build number, fixed at construction, from the TaTestResults table:
 * the distinct step numbers, every result of one step, and every failed result. Each method gets a
 * connection from the BuildAutomationJdbc singleton and binds the build as a string parameter.
 * Rows are mapped into BuildResultDetails, and the result set and statement are closed in finally.
 * The methods share only the build field, so they may be called in any order.
 */
package com.brivelio.nightlybuild;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryHelper implements BuildAutomation{
	
	/**
	 * Bound as the BUILD_NUMBER parameter of every query this class runs.
	 */
	private String build = null;
	
	public QueryHelper(String build)
	{
		this.build = build;
	}
	public List getAllSteps() throws SQLException
	{
		ArrayList lst = new ArrayList();
		PreparedStatement stmt = null;
        ResultSet res = null;		
		try
		{
			
			Connection conn =  BuildAutomationJdbc.getInstance().getConnection();
			 // DISTINCT gives one entry per step; with no ORDER BY, the list order is whatever the
			 // database returns.
			 String sqlStmt = "SELECT DISTINCT("
					+ "STEP_NUMBER" 
					+ ") FROM TaTestResults where "
					+ "BUILD_NUMBER"
					+ " = ?";

			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, build);
			res = stmt.executeQuery();
			System.out.println("stmt : "+ sqlStmt);
			while (res.next())
			{
				// JDBC getInt returns 0 for a SQL NULL, so a null step number shows up as 0.
				Integer step = new Integer(res.getInt("STEP_NUMBER"));
				System.out.println("STEP : "+ step);
				lst.add(step);
			}	
		}
		catch(SQLException se)
		{
			// Rethrown unchanged; the finally block still closes the result set and statement.
			throw se;
		}finally
		{
		  if (res != null) res.close();
		  if (stmt != null) stmt.close();
		}
		return lst;
	}
	
	public Map getResultsForStep(String stepnumber) throws SQLException
	{
		HashMap map= new HashMap();
		PreparedStatement stmt = null;
        ResultSet res = null;
		try
		{
			Connection conn =  BuildAutomationJdbc.getInstance().getConnection();
			
			 String sqlStmt = "SELECT * FROM TaTestResults where "
				+ "BUILD_NUMBER" 
				+ " = ?"
				+ " AND "
				+ "STEP_NUMBER" 
				+ " = ?";
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, build);
			stmt.setString(2, stepnumber);
			res = stmt.executeQuery();
			System.out.println("stmt : "+ sqlStmt);
			while (res.next())
			{
				BuildResultDetails result = new BuildResultDetails();

				result.setBuildNo(res.getString("BUILD_NUMBER"));
				result.setStepNo(res.getInt("STEP_NUMBER"));
				// APPLICATION, RUN_TIME and the test group are not copied here, so those fields
				// are left unset on each result.
				result.setSuiteName(res.getString("TEST_SUITE"));
				result.setTest(res.getString("TEST_CASE"));
				result.setDeployment(res.getString("DEPLOYMENT"));
				result.setLockpol(res.getString("LOCKING_POLICY"));
				result.setDB(res.getString("DATABASE"));
				// A TEST_RESULT above zero counts as a pass; zero or a negative value counts as a
				// failure.
				if(res.getInt("TEST_RESULT") > 0)
				{
					result.setWasSuccessful(true);				
				}
				else
				{
					result.setWasSuccessful(false);
				}
				Clob clob = res.getClob("TEST_RESULT_DETAILS");
                if(clob != null)
                {
                    int offset = 1;
                    // Clob positions are 1-based, and the second argument is a length, so up to
                    // offset + 1000 = 1001 characters are requested from the start.
                    result.setTestDetails(clob.getSubString(offset, offset + 1000));                    
                }
                else
                {
                    result.setTestDetails("");
                }				
				// Two rows of this step with the same suite and test, for example under different
				// deployments or databases, share a key, and the row read last wins.
				String key = result.getSuiteName()+"."+result.getTest();
				map.put(key,result);
					
			}
			
		}
		catch (SQLException se) 
		{
			throw se;
		} finally 
		{
          if (res != null) res.close();
		  if (stmt != null) stmt.close();
		}
		return map;
	}
	
	public Map getFailures() throws SQLException
	{
		HashMap map= new HashMap();
		PreparedStatement stmt = null;
        ResultSet res = null;
		try
		{
			Connection conn =  BuildAutomationJdbc.getInstance().getConnection();
			String sqlStmt = "SELECT * FROM TaTestResults where "
				+ "BUILD_NUMBER" 
				+ " = ?"
				+ " AND "
				+ "TEST_RESULT" 
				+ " = 0";
				
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, build);
			res = stmt.executeQuery();
			System.out.println("stmt : "+ sqlStmt);
			while (res.next())
			{
				BuildResultDetails result = new BuildResultDetails();

				result.setBuildNo(res.getString("BUILD_NUMBER"));
				result.setStepNo(res.getInt("STEP_NUMBER"));
				result.setSuiteName(res.getString("TEST_SUITE"));
				result.setTest(res.getString("TEST_CASE"));
				result.setDeployment(res.getString("DEPLOYMENT"));
				result.setLockpol(res.getString("LOCKING_POLICY"));
				result.setDB(res.getString("DATABASE"));
				// The query selects only TEST_RESULT = 0 rows, so each result is marked failed
				// without reading the column.
				result.setWasSuccessful(false);				
				Clob clob = res.getClob("TEST_RESULT_DETAILS");
                if(clob != null)
                {
                    int offset = 1;
                    result.setTestDetails(clob.getSubString(offset, offset + 1000));
                }
                else
                {
                    result.setTestDetails("");
                }
				// Keys span all steps here, so a test failing in several steps keeps only its last
				// row read.
				String key = result.getSuiteName()+"."+result.getTest();
				map.put(key,result);
					
			}
			
		}
		catch (SQLException se) 
		{
			throw se;
		} finally 
		{
          if (res != null) res.close();
		  if (stmt != null) stmt.close();
		}
		return map;
	}	
}
