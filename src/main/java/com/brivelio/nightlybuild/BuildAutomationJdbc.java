/*
 * Records the results of nightly build steps in an Oracle table named TaTestResults, using one
 * JDBC connection that a shared instance opens when the class is first used. The constructor reads
 * user, location, driver and password from a resource bundle and retries the connection a few
 * times; the resulting conn field is then used by every later method. logResults looks for the row
 * matching a result's key, which getPrimaryKey builds from quoted column values, and calls either
 * insertRecord or updateRecord. Both of those write the details text into a CLOB column and then
 * call doUpdate to set the remaining columns. Callers finish with releaseConnection, which closes
 * the last statement and the connection.
 */
package com.brivelio.nightlybuild;

import com.brivelio.nightlybuild.jdbc.debug.DebugLevel;
import com.brivelio.nightlybuild.jdbc.debug.StatementFactory;

import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.ResourceBundle;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.pool.OracleConnectionPoolDataSource;
import oracle.sql.CLOB;

public class BuildAutomationJdbc implements BuildAutomation {
    
    // Shared instance, created when the class is loaded
    private static final BuildAutomationJdbc INSTANCE = 
        new BuildAutomationJdbc();
    
    /**
     * The BuildAutomationJDBC-reserved JDBC pool. 
     */
    private Connection buildPool = null;
    /**
     * The Statement to release.
     */
    private Statement stmt = null;
    
    
    /**
     * The live connection used by every query and commit; it stays null if every connection
     * attempt fails, because createConnection assigns it only after getConnection returns.
     */
    private Connection conn =null;
    
    /**
     * Returns the shared instance of this class.
     * @return the singleton instance of the class
     */
    public synchronized static BuildAutomationJdbc getInstance()
    {
        // INSTANCE is built during class initialization, so the first use of the class waits for
        // the connection attempts. If they all fail, that wait includes four 10-second sleeps,
        // about 40 seconds, plus login timeouts.
        return INSTANCE;
    }
    
    /**
     * Creates the instance and opens its connection.
     */
    public BuildAutomationJdbc() {
       // The constructor is public, so each extra instance opens its own connection, separate from
       // the shared one.
       getBuildJDBCConnection();
    }
    
    /**
     * Internal method for Creating a Connection
     */
    private void getBuildJDBCConnection() {

    	
        // Carries the four keys that createConnection reads back, so the key names here must match
        // the names used there.
        Properties buildProps = new Properties();
        
        // Set Connection properties
        ResourceBundle buildResources = ResourceBundle.getBundle("com.brivelio.nightlybuild.nightlybuild");
        // ResourceBundle.getString throws MissingResourceException for an absent key, and these
        // calls sit outside the retry block, so a missing key makes construction fail instead of
        // triggering a retry.
        buildProps.put("DBUSER", buildResources.getString("DBUSER"));
        buildProps.put("DBLOC", buildResources.getString("DBLOC"));
        buildProps.put("DBDRIVER", buildResources.getString("DBDRIVER"));
        buildProps.put("DBPASSWORD", buildResources.getString("DBPASSWORD"));
        

        // Retry setup
        int retry = 0;
        // Starts true and is cleared only when the first attempt throws, so a first-try success
        // skips the retry loop entirely.
        boolean success = true;

        // Get the initial connection, retrying a few times on failure.
        try
        {
        	conn = createConnection(buildProps);
        }
        catch(Exception e)
        {
        	success=false;
        	System.err.println("Failed to get initial connection... Retrying in 10 secs.");
	        // Trace of the retries: each failure moves retry from 0 to 1, 2, 3 and finally 4, and
	        // the loop stops once retry exceeds 3. That gives four retries after the initial
	        // failure, each preceded by a 10-second sleep.
	        do
	        {
	            // Sleep, then attempt reconnection
	        	try
	        	{
	        		Thread.sleep(10000L);
	        		conn = createConnection(buildProps);
	        		success = true;
	        	}
	        	catch(Exception e2)
	        	{
	        		// retry is printed before it is incremented, so the messages count from 0 to
	        		// 3.
	        		System.err.println("Failed to get connection on retry " + retry + " ... Retrying in 10 secs.");
	        		retry++; 
	        	}
	        }
	        while (!success && retry <= 3 );
        }
        
        // Store the Connection
        if (success)
        {
        	// createConnection has already stored the connection in conn, so this assigns the same
        	// object again.
        	setConnection(conn);
        }
        else
        {
        	// conn remains null here, so later database calls have no connection to work with.
        	System.err.println("NO CONNECTION OBTAINED. RESULTS FOR THIS STEP WILL NOT BE LOGGED");
        }
    }
    
    /**
     * Internal method for Setting the Connection
     */
    private void setConnection(Connection connection) {
        
       conn = connection;
    }
    
    /**
     * Release the Statement and the Connection.
     */
    public void releaseConnection()
    {
        // The statement is closed before the connection that created it; stmt is the one most
        // recently opened by logResults.
        try{ 
        	stmt.close();
        	conn.close();
        } catch (SQLException sqle)
        {
            // Nothing we can do here...
        }
    }

    /**
     * Exposes the shared connection, which is null if construction never obtained one.
     */
    public Connection getConnection()
    {
    	return conn;
    }
    
    /**
     * Log a Build Step's Results into the database.
     * @param results
     * @throws Exception
     */
    public void logResults(BuildResultDetails results) throws Exception {
    
      // Add data to database.
        // Does the results already exist
        ResultSet res = null;
        
        // Nothing is written unless the build number is non-null and the step number is positive.
        // Errors from the lookup, insert or update are printed and swallowed here, so the method
        // returns normally after a failed write.
        try
        {

	        	
			// Obtain the primary key and query for the existing  
            // record.
			String buildNo = results.getBuildNo();
	        int stepNo = results.getStepNo(); 
            
	        // Kept in the field rather than a local so that releaseConnection can also close it.
	        stmt = conn.createStatement();
	        	    	        
	        // For example, a result still at its default step number 0 is skipped without any
	        // query.
	        if (buildNo != null && stepNo>0)
	        {
	            // Query for tests results for this particlar step			
	        	checkForNulls(results);
	        	// checkForNulls runs first, so the key clause compares against "unknown" rather
	        	// than the text "null" for unset fields.
	        	String sqlStmt = 	"SELECT * FROM TaTestResults WHERE " + getPrimaryKey(results);
	        			
	            res = stmt.executeQuery(sqlStmt);
	            // A single matching row is enough to choose an update; with no match, a new row is
	            // inserted.
	            if(res.next()){
					updateRecord(results);
				} else{
					insertRecord(results);
				}
	            res.close();
	            // Needed because updateRecord and insertRecord switch the connection to manual
	            // commit.
	            conn.commit();
	        }
        } 
        catch (SQLException sql)
        {
            System.out.println("ERROR Executing SQL");
            sql.printStackTrace();
        }
        catch (Exception e)
        {
            System.out.println("ERROR ");
            e.printStackTrace();
        } 
        finally
        {          
        	if (stmt != null)
        		stmt.close();
            if (res != null)
            	res.close();
        }
    }

	 /**
	  * Replaces the stored details of an existing row, then refreshes its other columns. It
	  * selects the CLOB FOR UPDATE to lock the row, truncates and rewrites it, commits, and then
	  * calls doUpdate. A further commit in the finally block covers doUpdate's change; exceptions
	  * are printed together with the statement and rethrown to logResults.
	  */
	 private void updateRecord(BuildResultDetails results) throws SQLException, Exception
	 {
		  
	      ResultSet res = null;
		  OracleResultSet rset81 = null;
		  Writer writer = null;
		  PreparedStatement getStmt = null;

	      try
	      {

	    	  checkForNulls(results);
	    	  // With autocommit off, the row lock taken by FOR UPDATE lasts until commit, which
	    	  // Oracle requires while the CLOB is being written.
	    	  conn.setAutoCommit(false);
	    	  
	    	  getStmt = conn.prepareStatement("select TEST_RESULT_DETAILS from TaTestResults where "
							+ getPrimaryKey(results) + " for update");
		
					    rset81 = (OracleResultSet)getStmt.executeQuery();
					    // The result of next() is not checked; the row is assumed to exist because
					    // logResults found it just before calling this method.
					    rset81.next();
					
					    CLOB clob = rset81.getCLOB(1);
					    clob.truncate(0);
					    writer = clob.getCharacterOutputStream();
					    // The CLOB is emptied first, so the writer replaces the stored text
					    // entirely.
					    writer.write(results.getTestDetails().toCharArray());
					    writer.flush();
					    // Closing the writer pushes any buffered characters into the CLOB before
					    // the commit below.
					    writer.close();

				    rset81.close();
				getStmt.close();

		          // Commits the new details and releases the row lock before doUpdate issues its
		          // own UPDATE on the same row.
		          conn.commit();

		          //test db update
		          res = doUpdate(results);
	      }
	      catch (SQLException sql)
	      {
	    	  sql.printStackTrace(System.out);

	    	  System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
	    	  System.out.println("PreparedStatement getStmt :" + getStmt);
	    	  System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
	    	  throw sql;
	      }
	      catch (Exception e)
	      {
	          System.out.println("Unknown Exception Executing Insert Statement : ");
	          e.printStackTrace(System.out);
	    	  System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
	          System.out.println("PreparedStatement getStmt :" + getStmt);
	    	  System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
	          throw e;				
	      } 
	      	finally
	      	{
				  if (writer != null)
				    	writer.close();
				   
				  if (getStmt != null)
				    	getStmt.close();
				  		  
			      if (res != null)
			    	  res.close();
				  
			      if (rset81 != null)
				    	rset81.close();
				  
			      // Runs on both success and failure, so it also commits the change doUpdate made,
			      // or whatever part of the work had completed before an error.
			      conn.commit();
			      
				}
	 }
	 
	  /**
	   * Prints a CLOB's text in chunks of up to 10 characters, each preceded by its length; for
	   * example, 25 characters print as chunks of 10, 10 and 5. The connection argument is not
	   * read.
	   */
	  static void dumpClob(Connection conn, CLOB clob) throws Exception 
	  {
		Reader instream = clob.getCharacterStream();
		char[] buffer = new char[10];
		int length = 0;
		
		while ((length = instream.read(buffer)) != -1) 
		{
			System.out.print("Read " + length + " chars: ");
			for (int i=0; i<length; i++) 
			{
				System.out.print(buffer[i]);
			}
			System.out.println();
		}

		instream.close();
		
  	  }

	  /**
	   * Replaces each of eight string fields with "unknown" when it is null. This mutates the
	   * caller's object, so the defaults persist after logging.
	   */
	  private void checkForNulls(BuildResultDetails resultscheck)
	  {
		  if (resultscheck.getApplicationName()==null)
		  { resultscheck.setApplicationName("unknown"); }

		  if (resultscheck.getDeployment()==null)
		  { resultscheck.setDeployment("unknown"); }

		  if (resultscheck.getDB()==null)
		  { resultscheck.setDB("unknown"); }

		  if (resultscheck.getLockpol()==null)
		  { resultscheck.setLockpol("unknown"); }

		  if (resultscheck.getSuiteName()==null)
		  { resultscheck.setSuiteName("unknown"); }

		  if (resultscheck.getTest()==null)
		  { resultscheck.setTest("unknown"); }
		  
		  if (resultscheck.getTestDetails()==null)
		  { resultscheck.setTestDetails("unknown"); }
		  
		  if (resultscheck.getBuildNo()==null)
		  { resultscheck.setBuildNo("unknown"); }

	  }

	 
/**
 * Creates a new row whose details column starts as an empty CLOB, reselects that row FOR UPDATE to
 * obtain a writable locator, writes the details and commits. It then calls doUpdate to fill the
 * remaining columns; error handling matches updateRecord.
 */
private void insertRecord(BuildResultDetails results) throws SQLException, Exception
		        
		  {
		      String sqlStmt = "";	       
		      PreparedStatement insertStmt = null;
		      PreparedStatement getStmt = null;
		      ResultSet res = null;
			  OracleResultSet rset81 = null;
			  String stmt = null;
			  Writer writer = null;
		      try
		      {
		    	  checkForNulls(results);
		    	  
		    	  int sqlStmts = 0;
		    	  
		    	  conn.setAutoCommit(false);
		          
		    	  // empty_clob() gives the row a writable LOB locator, which the SELECT below
		    	  // retrieves.
		    	  insertStmt = conn.prepareStatement("INSERT INTO TaTestResults " +
		    	  "(BUILD_NUMBER,STEP_NUMBER,TEST_SUITE,TEST_CASE,LOCKING_POLICY,DEPLOYMENT,DATABASE,TEST_RESULT_DETAILS) " +
		    	  "VALUES (?, ?, ?, ?, ?, ?, ?, empty_clob())");            
        
		              // Manually encode blank spaces to underscores '_'
		              String test = results.getTest();
		              // Uses the same space-to-underscore rule as getPrimaryKey, so the inserted
		              // TEST_CASE matches the key used afterwards; for example, "load test"
		              // becomes "load_test".
		              if(test != null){
		                  test = test.replace(' ', '_');

		              }
		              else{
		                  test = "unknown";
		              }    
        
        		    insertStmt.setString(1, results.getBuildNo());
					insertStmt.setInt(2, results.getStepNo());
					insertStmt.setString(3, results.getSuiteName());
					insertStmt.setString(4, test);
					insertStmt.setString(5, results.getLockpol());
					insertStmt.setString(6, results.getDeployment());
					insertStmt.setString(7, results.getDB());
					
					stmt = "select TEST_RESULT_DETAILS from TaTestResults where "
				      + getPrimaryKey(results) + " for update";
        		    
					// The insert must run before the SELECT so that the SELECT finds the row; both
					// are in the same uncommitted transaction, because autocommit is off.
					insertStmt.executeUpdate();
        		    
					getStmt = conn.prepareStatement(stmt);
					        
					    rset81 = (OracleResultSet)getStmt.executeQuery();
					    // The result of next() is not checked; the row inserted just above is
					    // expected to be found.
					    rset81.next();
					
					    writer = rset81.getCLOB(1).getCharacterOutputStream();
					    writer.write(results.getTestDetails().toCharArray());
					    writer.flush();
					    writer.close();

				    rset81.close();
				    insertStmt.close();
				    getStmt.close();

		    	    conn.commit();
		        
		    	    //test db update
		    	    res = doUpdate(results);
		    	  		    	  		      
		      }
		      catch (SQLException sql)
		      {
		    	  System.out.println("SQLException Executing the following SQL : ");
		    	  sql.printStackTrace(System.out);

				  System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
	    		  System.out.println("PreparedStatement insertStmt :" + insertStmt);
	    		  System.out.println("PreparedStatement getStmt :" + getStmt);
				  System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		    	  throw sql;
		      }
		      catch (Exception e)
		      {
		          System.out.println("Unknown Exception Executing Insert Statement : ");
		          e.printStackTrace(System.out);
				  System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		          System.out.println("PreparedStatement insertStmt :" + insertStmt);
		    	  System.out.println("PreparedStatement getStmt :" + getStmt);
				  System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		          throw e;				
		      } 
		      finally
			    {
				  if (writer != null)
				    	writer.close();
				   
				  if (rset81 != null)
				    	rset81.close();
				   
				  if (insertStmt != null)
				    	insertStmt.close();
				  
				  if (getStmt != null)
					    getStmt.close();
				  		  
			      if (res != null)
			    	  res.close();
				  
			      // Also commits the UPDATE issued by doUpdate.
			      conn.commit();
			      
				}
		    		      
		  }
		  
	  
		  /**
		   * Escapes quotes in a value placed inside a quoted SQL literal; null stays null.
		   */
		  private static String quoteValue(String s)
		  {
		      // Doubles any single quotes, so "it's" becomes "it''s". A null value stays null, and
		      // StringBuilder.append then writes it as the text null.
		      return s == null ? null : addEsacpeQuotes(s);
		  }
		    
		  /**
		   * creates primary key for updating/inserting/selecting results
		   */
		  private String getPrimaryKey(BuildResultDetails results)
		  {             
		      // Builds a WHERE clause over seven columns: build, step, suite, test case, locking
		      // policy, deployment and database. Application is not part of the key. For example,
		      // build "42", step 3 and test "a b" produce "BUILD_NUMBER='42' AND STEP_NUMBER= '3'
		      // AND ... TEST_CASE='a_b' AND ...". The step number is written inside quotes.
		      String test = results.getTest();
		      if(test != null){
		          test = test.replace(' ', '_');
		      }
		      else{
		          test = "unknown";
		      }
		      
		      // Every value except the step number passes through quoteValue, so embedded quotes
		      // cannot end a literal early.
		      return new StringBuilder().
		                  append(BuildResultConstants.DB_BUILD_NUMBER).
		                  append("='").
		                  append(quoteValue(results.getBuildNo())).
		                  append("'").
		                  
		                  append(" AND ").
		                  append(BuildResultConstants.DB_STEP_NUMBER).
		                  append("= '").
		                  append(results.getStepNo()).
		                  append("' AND ").
		                  
		                  append(BuildResultConstants.DB_TEST_SUITE).
		                  append("= '").
		                  append(quoteValue(results.getSuiteName())).
		                  append("' AND ").
		                  append(BuildResultConstants.DB_TEST_CASE).
		                  append("='").
		                  append(quoteValue(test)).
		                  append("'").
		                  append(" AND ").
		                  append(BuildResultConstants.DB_LOCKING_POLICY).
		                  append("='").
		                  append(quoteValue(results.getLockpol())).
		                  append("'").
		                  append(" AND ").
		                  append(BuildResultConstants.DB_DEPLOYMENT).
		                  append("= '").
		                  append(quoteValue(results.getDeployment())).
		                  append("' AND ").
		                  append(BuildResultConstants.DB_DATABASE).
		                  append("='").
		                  append(quoteValue(results.getDB())).
		                  append("'").
		                 
		                  toString();
		  }	
		  
		  
		  /**
		   * Sets every non-CLOB column of the keyed row, binding 19 parameters and setting
		   * TIMESTAMP to SYSDATE on the database side. The returned ResultSet has already been
		   * closed in the finally block; callers only check it for null before closing it.
		   */
		  private ResultSet doUpdate(BuildResultDetails results) throws SQLException, Exception
		  {
		  	PreparedStatement p = null;
		  	ResultSet res = null;
		  	
		  	try
		  	{    
		  	    // The placeholders are numbered in text order: parameters 1 to 10 come before
		  	    // TIMESTAMP and 11 to 19 after it, so the setters below must follow this same
		  	    // order.
		  	    String statement = BuildResultConstants.DB_BUILD_NUMBER + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_STEP_NUMBER + 
		  			  "= ?," +
		  			  BuildResultConstants.DB_APPLICATION + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_DEPLOYMENT + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_DATABASE + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_LOCKING_POLICY + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_TEST_SUITE + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_TEST_CASE + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_TEST_RESULT + 
		  			  " = ?," +		  			  
		  			  BuildResultConstants.DB_ACTION_ITEM + 
		  			  " = ?," +
		  			  
		  			  BuildResultConstants.DB_TIMESTAMP + 
		  			  " = SYSDATE," +
		  			  
		  			  BuildResultConstants.DB_RUN_TIME + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_SQL_STMTS + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_CONN_USAGE + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_MAX_NR_CONN + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_OBJECTS_CREATED + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_IO_READS + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_IO_WRITES + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_IO_READ_SIZE + 
		  			  " = ?," +
		  			  BuildResultConstants.DB_IO_WRITE_SIZE + 
		  			  " = ?";
		  		
		  		
		  		String sqlStmt =
		  			"UPDATE TaTestResults SET " + 
		  			statement + 
		  			" WHERE " + 
		  			getPrimaryKey(results);
		  		
		      	p = StatementFactory.getStatement(conn, sqlStmt, DebugLevel.OFF);
		      	
		      
		          // Manually encode blank spaces to underscores '_'
		          String test = results.getTest();
		          if(test != null){
		              test = test.replace(' ', '_');
		          }
		          else{
		              test = "unknown";
		          }    		      
		      	
		      	// Parameter numbers map onto the placeholders in the SET list above; inserting or
		      	// removing a column there shifts every later index.
		      	p.setString(1, results.getBuildNo());
		          p.setInt(2, results.getStepNo());
		          p.setString(3, results.getApplicationName());
		          p.setString(4, results.getDeployment());
		          p.setString(5, results.getDB());
		          p.setString(6, results.getLockpol());
		          p.setString(7, results.getSuiteName());
		          p.setString(8, test);
		          // TEST_RESULT is stored as 1 for success and 0 for failure.
		          p.setInt(9, results.wasSuccessful()==true?1:0);
		          p.setString(10, BuildResultConstants.DB_ACTION_ITEM);
		          // RUN_TIME is filled from the time field through getTime.
		          p.setLong(11, results.getTime());
		          p.setInt(12, results.getSQLStatements());
		          p.setLong(13, results.getConnUsage());
		          p.setInt(14, results.getConnMax());
		          p.setLong(15, results.getNumObjects());
		          p.setInt(16, results.getNumIOReads());
		          p.setInt(17, results.getNumIOWrites());
		          p.setLong(18, results.getSizeIORead());
		          p.setLong(19, results.getSizeIOWritten());
		      
		          res = p.executeQuery();      
		  	}
		  	catch (SQLException sql)
		      {
		          if (p != null)
		              System.out.println("SQLException Executing the following SQL : " + 
		              p.toString());
		          
		          
		          sql.printStackTrace(System.out); 
		          throw sql;                   
		      }
		      catch (Exception e)
		      {
		          System.out.println("Unknown Exception Executing Insert Statement : ");
		          e.printStackTrace(System.out);
		          throw e;				
		      } 
		      finally
		      {
		    	  if (p != null)
		    		  p.close();
		    	  
		    	  if (res != null)
		    		  res.close();
		      }
		      
		      return res;
		  }
		  
		  /**
		   * This is to ensure that the string being inserted does not contain
		   * any quote characters. For every single quote it finds, it adds another
		   * quote.. (i.e. ' -> '')
		   * @param s (String)
		   * @return (String).
		   */
		  public static String addEsacpeQuotes(String s)
		  {
		      // If there are no quote then do nothing
		      if (s.indexOf('\'') < 0)
		      {
		          // Fast path: when there is no quote, the same string object is returned
		          // unchanged.
		          return s;    
		      }
		      // If there was at least one found, there is the possibility there is more.
		      else
		      {
		          // The extra 10 characters of capacity make room for a few doubled quotes;
		          // StringBuffer grows if more are needed.
		          StringBuffer aBuffer = new StringBuffer(s.length()+10);
		          char[] aCharSet = s.toCharArray();
		          
		          for(int i =0; i < aCharSet.length; ++i)
		          {
		              // Each quote is written twice, so "a'b" becomes "a''b".
		              if (aCharSet[i] == '\'')
		                  aBuffer.append('\'');    
		              
		              aBuffer.append(aCharSet[i]);
		          }
		          
		          return aBuffer.toString();
		      }
		  }


		
		/**
		 * Utility method to create the connection given a properties object.
		 * @param props
		 * @return A connection.
		 * @throws Exception - Critical error (bad configuration)
		 */
		private synchronized Connection createConnection(Properties props) throws Exception
		{
			// Each exception thrown here is caught by the retry logic in getBuildJDBCConnection,
			// so a bad setting costs the full retry time before the failure is reported.
			String dbUrl = props.getProperty("DBLOC");
			String dbUser = props.getProperty("DBUSER");
			String dbPassword = props.getProperty("DBPASSWORD");
			String dbDriver = props.getProperty("DBDRIVER");

			// Debug only; the password is left out of the output.
			Properties logProps = new Properties();
			logProps.putAll(props);
			logProps.remove("DBPASSWORD");
			logProps.list(System.out);
			
			if (dbUrl == null || dbUser == null || dbPassword == null )
			{
				throw(new Exception("One of LOC/USER/PASSWORD is null"));
			}
			
			// An empty URL is rejected here, before any driver is loaded.
			if (dbUrl.length() == 0)
			{
				throw(new Exception("URL is zero length"));
			}
			
			String dbName = dbUrl;
			
			String poolName = "NightlyBuild:"+dbUser+"@"+dbName;
			
			OracleConnectionPoolDataSource server = new OracleConnectionPoolDataSource();
			// Loads the driver class named by DBDRIVER through reflection and registers it; the
			// login timeout of 10 seconds applies to later connection attempts made through
			// DriverManager.
			Driver drvr = (Driver) Class.forName(dbDriver).newInstance();

			DriverManager.setLoginTimeout(10);
			DriverManager.registerDriver(drvr);
			
			server.setDriverType(dbDriver);
			server.setDatabaseName(dbUser);
			server.setPassword(dbPassword);
			server.setUser(dbUser);
			server.setURL(dbUrl);
			
			// Assigns the field directly as well as returning it, so conn is set as soon as a
			// connection is obtained.
			conn = server.getConnection();
			
			return conn;
		}
}
