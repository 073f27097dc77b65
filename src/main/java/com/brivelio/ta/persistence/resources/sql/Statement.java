package com.brivelio.ta.persistence.resources.sql;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.util.LogUtils;
import com.sun.rowset.CachedRowSetImpl;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jboss.minerva.jdbc.StatementInPool;

/** 
 *  Statement  class for TA PersistenceHandler, a wrapper around
 *  the <code>java.sql.Statement</code> class, which adds logging,
 *  connection statistics and pool usage tracking.
 *
 * @see java.sql.Statement
 */

public class Statement implements java.sql.Statement, Serializable
{
  /**
   * Logger
   */
  private final static Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Statement.class.getName()));

  /** loggers for log4j functionality */
  private static final Logger LOGGER_SQL = Logger.getLogger(LogUtils.loggerNameSQL(Statement.class.getName()));
  
  
  private final static Logger CONN = Logger.getLogger(LogUtils.loggerNameConn(Statement.class.getName()));
  
  private java.sql.ResultSet rs;
  private java.sql.Statement result;
  private java.sql.Connection connection;
  private int resultCount = 0;
  private boolean countSet = false;
  private boolean closed = false;
  private String poolName;
  
  private ConnectionStats stats;
  
  // keep what has been added to the batches
  private List<String> batchList = new ArrayList<String>();
  
  
  // persistence name used in the SQL trace logging
  private String persistenceName_forLog;
 
 
   /**
     * Constructor
     * @param result java.sql.Statement returned by the TA#getStatement call
     */
    Statement(ConnectionStats stats, java.sql.Statement result, String poolName){
       	if (LOGGER.isInfoEnabled()){
      		LOGGER.info(">>Statement(ConnectionStats stats="+stats+", java.sql.Statement result="+result+", String poolName="+poolName+")");
      	}
        
        this.result = result;
        this.poolName = poolName;
        this.stats = stats;
        // Stamps the pooled statement as used as soon as it is wrapped, so it does not look idle
        // before its first call.
        update();
    }

    /**
     * Returns the result set for this Statement object
     * @return ResultSet
     * @throws SQLException
     */
    public synchronized ResultSet getResultSet() throws SQLException{
      
      // The current result set is read from the driver on every call, so a new execution or
      // getMoreResults() is reflected.
      rs = result.getResultSet();
      update();
      
    	if (LOGGER.isInfoEnabled()){
    		LOGGER.info("<<getResultSet(),return="+rs);
    	}
    	return rs;
    }
    
    /**
     * Returns the number of rows which were affected by the last execution
     * @return int
     * @throws SQLException
     */
    public synchronized int getUpdateCount() throws SQLException{

      // The update count is read from the driver on every call, so it follows the latest
      // execution or result.
      resultCount = result.getUpdateCount();
      countSet = true;
      update();
      
    	if (LOGGER.isInfoEnabled()){
    		LOGGER.info("<<getUpdateCount(),return="+resultCount);
    	}
    	return resultCount;
    }
    
    /**
     * Returns a boolean indiciating whether or not there are more results availible
     * @return boolean if there are more results
     * @throws SQLException
     */
    public synchronized boolean getMoreResults() throws SQLException{
      boolean ret = result.getMoreResults();
      // When there are no more results, rs keeps the previous result set until getResultSet()
      // reads the driver again.
      if(ret){
        rs = result.getResultSet();
      }
      update();
      
      if (LOGGER.isInfoEnabled()){
         LOGGER.info("<<getMoreResults(),return="+ret);
      }
      return ret;
    }
    
    /**
     * Returns a boolean indiciating whether or not there are more results availible
     * @return boolean if there are more results
     * @throws SQLException
     */
    public synchronized boolean getMoreResults(int current) throws SQLException{
      boolean ret = result.getMoreResults(current);
      // Same rule as getMoreResults(): rs changes only when the driver reports another result set.
      if(ret){
        rs = result.getResultSet();
      }
      update();
      
      if (LOGGER.isInfoEnabled()){
         LOGGER.info("<<getMoreResults(),return="+ret);
      }
      return ret;
    }
    
    /**
     * Closes the underlying java.sql.Statement object refered to by this Statement
     * @throws SQLException
     */
    public synchronized void close() throws SQLException{
    
      if (LOGGER.isInfoEnabled()){
         LOGGER.info(">>close()");
      }
      // The driver statement is nulled after closing, so a second close() or the finalizer skips
      // it. Any method that delegates to result will fail once this has run.
      if (this.result != null){
    	  this.result.close();
    	  this.result = null;
      }
        // Set even when result was already null, so isClosed() reports true after any close()
        // call.
        closed = true;
       // also close the connection handed to this statement, if any
       if(connection != null && !connection.isClosed()){
          // Closing this statement also ends the connection handed over through
          // setCloseConnection(). The isClosed() check lets close() run more than once without
          // closing the connection twice.
          connection.close();
       }
    }
    
    /**
     * Sets the connection that is closed together with this Statement
     * @param conn java.sql.Connection
     */
    synchronized void setCloseConnection(java.sql.Connection conn){
    	if (LOGGER.isInfoEnabled()){
         LOGGER.info(">>setCloseConnection(java.sql.Connection conn="+conn+")");
      }
      // From here on, this statement owns the connection: close() and finalize() will close it.
      connection = conn;
      update();
    }
    
    /**
     * Returns a boolean indicating whether or not the Statement object has been closed
     * @return boolean
     */
    public synchronized boolean isClosed(){
      // Reads only the local flag and never the driver, so it still works after result has been
      // nulled.
      update();
      
    	if (LOGGER.isInfoEnabled()){
    		LOGGER.info("<<isClosed(),return="+closed);
    	}
        return closed;
    }
    
    /**
     * Invokes close()
     * @throws SQLException
     */
     
     @ SuppressWarnings ("deprecation")
    public synchronized void finalize() throws SQLException{
    	if (LOGGER.isInfoEnabled()){
    		LOGGER.info(">>finalize()");
    	}
        // A statement dropped without close() still releases its driver statement and owned
        // connection when it is finalized.
        this.close();
    }

    /**
     * Adds a SQL command to the current batch of commmands
     * @param sql String continaing sql
     * @throws SQLException
     */
    public synchronized void addBatch(String sql) throws SQLException{
      
       if (LOGGER.isEnabledFor(Level.INFO)) {
		   	 // A null pool name means the statement did not come from a pool. It is shown as
		   	 // "unpooled" in the log.
		   	 String name = (poolName == null)? "unpooled": poolName ;
		     LOGGER.info("Adding [" + LogUtils.getSqlLog(sql) + "] to batch (" + name  + ")"); 
		   }
       
    	// record what is added to the batches
	   	batchList.add(sql);
	   	
		// The SQL is recorded in batchList before it goes to the driver, so a driver failure here
		// leaves the text in the trace list anyway.
		result.addBatch(sql);
		// if loging is enabled log
		if (CONN.isEnabledFor(Level.INFO)){
			// Statistics are gathered only while connection logging is at INFO. When no
			// ConnectionStats was supplied, a hint is logged instead.
			if (stats != null){
				stats.incrementAddBatchCount(this);
			} else{
				CONN.info(" No Connection Stats Logging Available : Turn on Connection Logging at com.brivelio.ta.persistence.resources.sql.Connection");
			}
		}
       update();
    }

    /**
     * Cancels this Statement object if both the DBMS and driver support aborting an SQL statement
     * @throws SQLException
     */
    public synchronized void cancel() throws SQLException{
      if ( LOGGER.isInfoEnabled()){
         LOGGER.info(">>cancel()");
      }
      result.cancel();
      update();
    }
    
    /**
     * Empties the current SQL batch of commands
     * @throws SQLException
     */
    public synchronized void clearBatch() throws SQLException{
      if ( LOGGER.isInfoEnabled()){
         LOGGER.info(">>clearBatch()");
      }
      result.clearBatch();
      update();
    }
    
    /**
     * Clears the warnings reported on this Statement object
     * @throws SQLException
     */
    public synchronized void clearWarnings() throws SQLException{
       if ( LOGGER.isInfoEnabled()){
         LOGGER.info(">>clearWarnings()");
      }
      result.clearWarnings();
      update();
    }

        
    /**
     * Executes the given SQL statement which may return multiple results
     * @param sql String containing sql
     * @return boolean indicating what type of result was returned
     * @throws SQLException
     */
    public synchronized boolean execute(String sql) throws SQLException{
       if (LOGGER.isInfoEnabled()){
         LOGGER.info(">>execute(String sql="+LogUtils.getSqlLog(sql)+")");
        }
      
    	if (LOGGER.isEnabledFor(Level.INFO)) {
		   	 String name = (poolName == null)? "unpooled": poolName ;
		     LOGGER.info("Executing (" + name + "): " + LogUtils.getSqlLog(sql)); 
		   }
      
	   // Timing starts before the SQL trace line is written, so the reported duration includes
	   // that logging as well as the driver call.
	   long executionTime = System.currentTimeMillis();
	   // put in the trace of sql
	   if (LOGGER_SQL.isInfoEnabled()){
		    // A persistence name that was never set appears as "[null]" in the trace.
		    LOGGER_SQL.info("["+persistenceName_forLog+"], "+LogUtils.getSqlLog(sql));
	    }
	    
		// If the driver throws, neither the statistics nor the thread's SQL list record this
		// statement.
		boolean ret = result.execute(sql);
	   // if loging is enabled log
		if (CONN.isEnabledFor(Level.INFO)){
			if (stats != null){
				stats.incrementExecuteCount(this, System.currentTimeMillis() - executionTime );
			} else{
				CONN.info(" No Connection Stats Logging Available : Turn on Connection Logging at com.brivelio.ta.persistence.resources.sql.Connection");
			}
		}
				
       update();
      
       // Records the SQL in the current thread's persistence context. This runs only after the
       // driver call has succeeded.
       TaContext.getCurrentTaContext().getPersistenceThreadContext().addSqlStatement(sql);
       
    	if (LOGGER.isInfoEnabled()){
    		LOGGER.info("<<execute(),return="+ret);
    	}
    	return ret;
    }
    
    /**
     * Executes the given SQL statement which may return multiple results and signals the driver that any
     * automatically generated keys should be made available for retrieval 
     * @param sql String containing sql
     * @return boolean indicating what type of result was returned
     * @throws SQLException
     */
    public synchronized boolean execute(String sql, String[] columnNames) throws SQLException{
       if (LOGGER.isInfoEnabled()){
         LOGGER.info(">>execute(String sql="+LogUtils.getSqlLog(sql)+", columnNames= "+Arrays.toString(columnNames)+")");
		 String name = (poolName == null)? "unpooled": poolName ;
		 LOGGER.info("Executing (" + name + "): "  +LogUtils.getSqlLog(sql));
      }
   
	   long executionTime = System.currentTimeMillis();
	   
	   // put in the trace of sql
	   if (LOGGER_SQL.isInfoEnabled()){
		    LOGGER_SQL.info("["+persistenceName_forLog+"], "+LogUtils.getSqlLog(sql));
	   }

	   // If the driver call fails, the statement is not added to the thread context and no
	   // statistics are kept.
	   boolean ret = result.execute(sql, columnNames);
	   
	   TaContext.getCurrentTaContext().getPersistenceThreadContext().addSqlStatement(sql);
	   // if loging is enabled log
	   if (CONN.isEnabledFor(Level.INFO)){
		   if (stats != null){
		   	stats.incrementExecuteCount(this, System.currentTimeMillis() - executionTime );
		   } else{
		   	CONN.info(" No Connection Stats Logging Available : Turn on Connection Logging at com.brivelio.ta.persistence.resources.sql.Connection");
		   }
	   }
				   
      update();
      
    	if (LOGGER.isInfoEnabled()){
    		LOGGER.info("<<execute(),return="+ret);
    	}
    	return ret;
    }
    
        /**
     * Executes the given SQL statement which may return multiple results and signals the driver that any
     * automatically generated keys should be made available for retrieval 
     * @param sql String containing sql
     * @param autoGeneratedKeys See valid values in java.sql.Statement
     * @return boolean indicating what type of result was returned
     * @throws SQLException
     */
    public synchronized boolean execute(String sql, int autoGeneratedKeys) throws SQLException{
       if (LOGGER.isInfoEnabled()){
         LOGGER.info(">>execute(String sql="+LogUtils.getSqlLog(sql)+", autoGeneratedKeys = "+autoGeneratedKeys+")");
      	 String name = (poolName == null)? "unpooled": poolName ;
      	 LOGGER.info("Executing (" + name + "): " +LogUtils.getSqlLog(sql));
      }
 
	   long executionTime = System.currentTimeMillis();
	   
	   // put in the trace of sql
	   if (LOGGER_SQL.isInfoEnabled()){
		    LOGGER_SQL.info("["+persistenceName_forLog+"], "+LogUtils.getSqlLog(sql));
	   }

	   boolean ret = result.execute(sql, autoGeneratedKeys);
	   
	   TaContext.getCurrentTaContext().getPersistenceThreadContext().addSqlStatement(sql);
	   // if loging is enabled log
	   if (CONN.isEnabledFor(Level.INFO)){
		   if (stats != null){
		   	stats.incrementExecuteCount(this, System.currentTimeMillis() - executionTime );
		   } else{
		   	CONN.info(" No Connection Stats Logging Available : Turn on Connection Logging at com.brivelio.ta.persistence.resources.sql.Connection");
		   }
	   }
				   
      update();
      
    	if (LOGGER.isInfoEnabled()){
    		LOGGER.info("<<execute(),return="+ret);
    	}
    	return ret;
    }

   /**
     * Executes the given SQL statement which may return multiple results and signals the driver that any
     * automatically generated keys should be made available for retrieval 
     * @param sql String containing sql
     * @param columnIndexes int format 
     * @return boolean indicating what type of result was returned
     * @throws SQLException
     */
    public synchronized boolean execute(String sql, int[] columnIndexes) throws SQLException{
       if (LOGGER.isInfoEnabled()){
         LOGGER.info(">>execute(String sql="+LogUtils.getSqlLog(sql)+", columnIndexes= "+Arrays.toString(columnIndexes)+")");
		 String name = (poolName == null)? "unpooled": poolName ;
		 LOGGER.info("Executing (" + name + "): " +LogUtils.getSqlLog(sql));
      }

	   long executionTime = System.currentTimeMillis();
	   
	   // put in the trace of sql
	   if (LOGGER_SQL.isInfoEnabled()){
		    LOGGER_SQL.info("["+persistenceName_forLog+"], "+LogUtils.getSqlLog(sql));
	   }

	   // The columnIndexes array is passed unchanged to the driver. Its contents are only logged,
	   // through Arrays.toString.
	   boolean ret = result.execute(sql, columnIndexes);
	   
	   TaContext.getCurrentTaContext().getPersistenceThreadContext().addSqlStatement(sql);
	   // if loging is enabled log
	   if (CONN.isEnabledFor(Level.INFO)){
		   if (stats != null){
		   	stats.incrementExecuteCount(this, System.currentTimeMillis() - executionTime );
		   } else{
		   	CONN.info(" No Connection Stats Logging Available : Turn on Connection Logging at com.brivelio.ta.persistence.resources.sql.Connection");
		   }
	   }				   
      update();
      
    	if (LOGGER.isInfoEnabled()){
    		LOGGER.info("<<execute(),return="+ret);
    	}
    	return ret;
    }


    
    /**
     * Submits an array of SQL commands to the DB which have been added to the batch
     * @return int array pertaining to the results of each add command
     * @throws SQLException
     */
    public synchronized int []  executeBatch() throws SQLException{
      if ( LOGGER.isInfoEnabled()){
         LOGGER.info(">>executeBatch()");
      }
      
	   long executionTime = System.currentTimeMillis();
	   
	   // put in the traces
	   if (LOGGER_SQL.isInfoEnabled()){
		   // Every queued command is written as one trace entry, each on its own indented line. An
		   // empty batch logs just the persistence name.
		   StringBuffer sb = new StringBuffer();
		   int batchSize = batchList.size();
		   for (int i=0; i<batchSize; i++){
			   sb.append(Ta.LS+ "    "+batchList.get(i));
		   }
		   LOGGER_SQL.info("["+persistenceName_forLog+"], "+sb.toString());
	   }
	   
		// If the driver throws here, batchList is not cleared, so the queued text is kept and
		// traced again on the next executeBatch().
		int [] i =  result.executeBatch();
		
		// All batch commands are handed to the thread context together, and only after the batch
		// has succeeded.
		TaContext.getCurrentTaContext().getPersistenceThreadContext().addSqlStatements(batchList);
		
	   	// if loging is enabled log
	   	if (CONN.isEnabledFor(Level.INFO)) {
		   	if (stats != null){
		   		// A batch adds its elapsed time to the statistics instead of bumping a
		   		// per-statement count.
		   		stats.addExecuteBatchTime(this, System.currentTimeMillis() - executionTime );
		   	} else{
			   CONN.info(" No Connection Stats Logging Available : Turn on Connection Logging at com.brivelio.ta.persistence.resources.sql.Connection");
			}
		}
				   
		// already written out to trace clear the batch list
		batchList.clear();
       update();
      
       if (LOGGER.isInfoEnabled()){
         LOGGER.info("<<executeBatch(),return="+Arrays.toString(i));
       }
       return i;
    }
    
    /**
     * Executes the given SQL statement, which returns a single result ie(select)
     * @param sql String containing sql
     * @return ResultSet returned by the statement
     * @throws SQLException
     */
    public synchronized ResultSet executeQuery(String sql) throws SQLException{
      if (LOGGER.isInfoEnabled()){
         LOGGER.info(">>executeQuery(String sql="+LogUtils.getSqlLog(sql)+")");
      }
      
	   if (LOGGER.isEnabledFor(Level.INFO)) {
		   	String name = (poolName == null)? "unpooled": poolName ;
		    LOGGER.info("Executing query (" + name + "): " +LogUtils.getSqlLog(sql));
		 }
	   
	   // record time
	   long executionTime = System.currentTimeMillis();
	   
	   // put in the traces
	   if (LOGGER_SQL.isInfoEnabled()){
		    LOGGER_SQL.info("["+persistenceName_forLog+"], "+LogUtils.getSqlLog(sql));
	   }

	   // A null query never reaches the driver. It gets an empty CachedRowSetImpl instead, and the
	   // null SQL is still recorded in the thread context.
	   Object o; // a null query yields an empty CachedRowSetImpl
	   if(sql == null)
	   {
		   o = new CachedRowSetImpl();
	   }
	   else
	   {
		   // The driver's result set is returned directly. It is not stored in rs, so
		   // getResultSet() does not see it.
		   o =  result.executeQuery(sql);
	   }
		   
	   	if (CONN.isEnabledFor(Level.INFO)) {
		   if (stats != null){
		   		stats.incrementQueryCount(this, System.currentTimeMillis() - executionTime );
		   } else{
		   		CONN.info(" No Connection Stats Logging Available : Turn on Connection Logging at com.brivelio.ta.persistence.resources.sql.Connection");
		   }
	   	}
				   
	
	   update();
       
       TaContext.getCurrentTaContext().getPersistenceThreadContext().addSqlStatement(sql);
       
       if (LOGGER.isInfoEnabled()){
         LOGGER.info("<<executeQuery(),return="+o);
       }
       // The cast always succeeds: both branches produce a ResultSet.
       return (ResultSet) (o);
    }

    /**
     * Executes the given SQL statement, which returns a result of type int eg(insert or delete)
     * @param sql String containing sql
     * @return int the result
     * @throws SQLException
     */
    public synchronized int executeUpdate(String sql) throws SQLException{
       if (LOGGER.isInfoEnabled()){
         LOGGER.info(">>executeUpdate(String sql="+LogUtils.getSqlLog(sql)+")");
       }
       
       if (LOGGER.isEnabledFor(Level.INFO)) {
		   	 String name = (poolName == null)? "unpooled": poolName ;
		     LOGGER.info("Executing update (" + name + "): " +LogUtils.getSqlLog(sql));
		   }
      
	   // record how long it takes
	   long executionTime = System.currentTimeMillis();
	   
	   // put in the traces
	   if (LOGGER_SQL.isInfoEnabled()){
		    LOGGER_SQL.info("["+persistenceName_forLog+"], "+LogUtils.getSqlLog(sql));
	   }

	  // In this overload the statistics are recorded before the thread context entry. Either way,
	  // both happen only when the driver call succeeds.
	  int ret = result.executeUpdate(sql);
      
      // if loging is enabled log 
	  if (CONN.isEnabledFor(Level.INFO)) {
		   if (stats != null){
		   		stats.incrementUpdateCount(this, System.currentTimeMillis() - executionTime );
		   } else{
		   		CONN.info(" No Connection Stats Logging Available : Turn on Connection Logging at com.brivelio.ta.persistence.resources.sql.Connection");
		   }
	   }
      	
      	update();
      	
        TaContext.getCurrentTaContext().getPersistenceThreadContext().addSqlStatement(sql);	
      	
    	if (LOGGER.isInfoEnabled()){
    		LOGGER.info("<<executeUpdate(),return="+ret);
    	}
    	return ret;
    }

	   /**
     * Executes the given SQL statement, which returns a result of type int eg(insert or delete)
     * @param sql String containing sql
     * @param columnNames String[] names cols
     * @return int the result
     * @throws SQLException
     */
    public synchronized int executeUpdate(String sql, String[] columnNames) throws SQLException{
       if (LOGGER.isInfoEnabled()){
         LOGGER.info(">>executeUpdate(String sql="+LogUtils.getSqlLog(sql)+", columnNames="+Arrays.toString(columnNames)+")");
		 String name = (poolName == null)? "unpooled": poolName ;
		 LOGGER.info("Executing update (" + name + "): " + LogUtils.getSqlLog(sql));
      }
    
      // record how long it takes
	  long executionTime = System.currentTimeMillis();
	   
	   // put in the traces
	  if (LOGGER_SQL.isInfoEnabled()){
		    LOGGER_SQL.info("["+persistenceName_forLog+"], "+LogUtils.getSqlLog(sql));
	  }

	  // Column names go unchanged to the driver, which uses them to pick the generated key
	  // columns.
	  int ret = result.executeUpdate(sql, columnNames);

      TaContext.getCurrentTaContext().getPersistenceThreadContext().addSqlStatement(sql);	

	   // if loging is enabled log
      if (CONN.isEnabledFor(Level.INFO)) {
		   if (stats != null){
		   		stats.incrementUpdateCount(this, System.currentTimeMillis() - executionTime );
		   } else{
		   		CONN.info(" No Connection Stats Logging Available : Turn on Connection Logging at com.brivelio.ta.persistence.resources.sql.Connection");
		   }
	   }
      	
      update();
      
    	if (LOGGER.isInfoEnabled()){
    		LOGGER.info("<<executeUpdate(),return="+ret);
    	}
    	return ret;
    }

	   /**
     * Executes the given SQL statement, which returns a result of type int eg(insert or delete)
     * @param sql String containing sql
     * @param autoGeneratedKeys See valid values in java.sql.Statement
     * @return int the result
     * @throws SQLException
     */
    public synchronized int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException{
       if (LOGGER.isInfoEnabled()){
         LOGGER.info(">>executeUpdate(String sql="+LogUtils.getSqlLog(sql)+", autoGeneratedKeys="+autoGeneratedKeys+")");
      	 String name = (poolName == null)? "unpooled": poolName ;
      	 LOGGER.info("Executing update (" + name + "): " + LogUtils.getSqlLog(sql));
       }
 
	   long executionTime = System.currentTimeMillis();
	   
	   // put in the traces
	   if (LOGGER_SQL.isInfoEnabled()){
		    LOGGER_SQL.info("["+persistenceName_forLog+"], "+LogUtils.getSqlLog(sql));
	   }

	   // Same sequence as execute(String, int), but it returns the row count instead of a
	   // result-type flag.
	   int ret = result.executeUpdate(sql, autoGeneratedKeys);
	   
       TaContext.getCurrentTaContext().getPersistenceThreadContext().addSqlStatement(sql);
	   
	   // if loging is enabled log	   
	   if (CONN.isEnabledFor(Level.INFO)) {
		   if (stats != null){
		   	stats.incrementUpdateCount(this, System.currentTimeMillis() - executionTime );
		   } else{
		   CONN.info(" No Connection Stats Logging Available : Turn on Connection Logging at com.brivelio.ta.persistence.resources.sql.Connection");
		   }
	   }
      	
      update();
      
    	if (LOGGER.isInfoEnabled()){
    		LOGGER.info("<<executeUpdate(),return="+ret);
    	}
    	return ret;
    }
    
   /**
     * Executes the given SQL statement, which returns a result of type int eg(insert or delete)
     * @param sql String containing sql
     * @param columnIndexes int[] indexes of the columns
     * @return int the result
     * @throws SQLException
     */
    public synchronized int executeUpdate(String sql, int[] columnIndexes) throws SQLException{
       if (LOGGER.isInfoEnabled()){
         LOGGER.info(">>executeUpdate(String sql="+LogUtils.getSqlLog(sql)+", columnIndexes ="+Arrays.toString(columnIndexes)+")");
      	 String name = (poolName == null)? "unpooled": poolName ;
      	 LOGGER.info("Executing update (" + name + "): " +LogUtils.getSqlLog(sql));
       }
 
	   long executionTime = System.currentTimeMillis();
	   
	   // put in the traces
	   if (LOGGER_SQL.isInfoEnabled()){
		    LOGGER_SQL.info("["+persistenceName_forLog+"], "+LogUtils.getSqlLog(sql));
	   }

	   // Column indexes go unchanged to the driver. In the log they appear only in Arrays.toString
	   // form.
	   int ret = result.executeUpdate(sql, columnIndexes);
	   
       TaContext.getCurrentTaContext().getPersistenceThreadContext().addSqlStatement(sql);
	   
	   // if loging is enabled log	   	   
	   if (CONN.isEnabledFor(Level.INFO)) {
   		if (stats != null){
   			stats.incrementUpdateCount(this, System.currentTimeMillis() - executionTime );
   		} else{
   			CONN.info(" No Connection Stats Logging Available : Turn on Connection Logging at com.brivelio.ta.persistence.resources.sql.Connection");
   		}
	   }
      	
     	update();
      
    	if (LOGGER.isInfoEnabled()){
    		LOGGER.info("<<executeUpdate(),return="+ret);
    	}
    	return ret;
    }
    
    /**
     * Returns the connection of the underlying statement
     * @return java.sql.Connection the sql connection
     * @throws java.sql.SQLException
     */
      public synchronized java.sql.Connection getConnection() throws SQLException{
         // Returns the driver's own connection, not the connection set through
         // setCloseConnection().
         java.sql.Connection ret = result.getConnection();
         update();
         
         if (LOGGER.isInfoEnabled()){
        	LOGGER.info("<<getConnection(),return="+ret);
         }
         return ret;
      }
      
    /**
     * Returns the fetch direction
     * @return int fetch direction
     * @throws SQLException
     */
    public synchronized int getFetchDirection() throws SQLException{
      int ret = result.getFetchDirection();
      update();
      
    	if (LOGGER.isInfoEnabled()){
          LOGGER.info("<<getFetchDirection(),return="+ret);
    	}
    	return ret;
    }

    /**
     * Returns the fetch size
     * @return int fetch size
     * @throws SQLException
     */
    public synchronized int getFetchSize() throws SQLException {
    	int ret = result.getFetchSize();
    	update();
      
    	if (LOGGER.isInfoEnabled()){
          LOGGER.info("<<getFetchSize(),return="+ret);
    	}
    	return ret;
    }
    
    /**
     * Returns the max field size
     * @return int max field size
     * @throws SQLException
     */
    public synchronized int getMaxFieldSize() throws SQLException {
    	int ret = result.getMaxFieldSize();
    	update();
      
    	if (LOGGER.isInfoEnabled()){
          LOGGER.info("<<getMaxFieldSize(),return="+ret);
    	}
    	return ret;
    }
    
    /**
     * Returns the max rows returned
     * @return int max rows
     * @throws SQLException
     */
    public synchronized int getMaxRows() throws SQLException{
      int ret = result.getMaxRows();
      update();
      
      if (LOGGER.isInfoEnabled()){
        LOGGER.info("<<getMaxRows(),return="+ret);
      }
      return ret;
    }

    /**
     * Returns the query timeout value
     * @return int timeout
     * @throws java.sql.SQLException
     */
    public synchronized int getQueryTimeout() throws SQLException{
      int ret = result.getQueryTimeout();
      update();
      
      if (LOGGER.isInfoEnabled()){
      	LOGGER.info("<<getQueryTimeout(),return="+ret);
      }
      return ret;
    }

    /**
     * Returns the concurrency type of the result set for this statement
     * @return int concurrency
     * @throws SQLException
     */
    public synchronized int getResultSetConcurrency() throws SQLException {
    	int ret = result.getResultSetConcurrency();
    	update();
      
    	if (LOGGER.isInfoEnabled()){
          LOGGER.info("<<getResultSetConcurrency(),return="+ret);
    	}
    	return ret;
    }
    
    /**
     * Returns the type of result set this statement will produce
     * @return int type
     * @throws SQLException
     */
    public synchronized int getResultSetType() throws SQLException {
    	int ret = result.getResultSetType();
      	update();
      
    	if (LOGGER.isInfoEnabled()){
          LOGGER.info("<<getResultSetType(),return="+ret);
    	}
    	return ret;
    }

    /**
     * Returns the warnings reported so far
     * @return SQLWarning
     * @throws SQLException
     */
    public synchronized SQLWarning getWarnings() throws SQLException{
      SQLWarning ret = result.getWarnings();
      update();
      
      if (LOGGER.isInfoEnabled()){
        LOGGER.info("<<getWarnings(),return="+ret);
      }
      return ret;
    }
    
	/**
	 * Returns any auto generated keys for the sql insert executed  
	 * @return resultSet
	 * @throws java.sql.SQLException
	 */       
    public synchronized ResultSet getGeneratedKeys() throws SQLException{
         // The keys result set is not cached in rs.
         ResultSet rSet = result.getGeneratedKeys();
         update();
        
		if (LOGGER.isInfoEnabled()){
	       LOGGER.info("<<getGeneratedKeys(),return="+rSet);
		}
    	return rSet;
    }

        /**
     * Returns the result set holdability behaiour  
     * @return int
     * @throws java.sql.SQLException
     */       
    public synchronized int getResultSetHoldability() throws SQLException{         
         // Unlike the other getters, this call does not refresh the pool's last-used time.
         int ret = result.getResultSetHoldability();
         if (LOGGER.isInfoEnabled()){
	        LOGGER.info("<< getResultSetHoldability(), return= " + ret);
		 } 		
		return ret; 
    }       

    /**
     * Sets the SQL cursor name to name
     * @param name String name  
     * @throws java.sql.SQLException 
     */       
    public synchronized void setCursorName(String name) throws SQLException{
      if (LOGGER.isInfoEnabled()){
   	    LOGGER.info(">>setCursorName(String name="+name+")");
      }
      // The cursor name goes straight to the driver, and any SQLException it throws reaches the
      // caller.
      result.setCursorName(name);
  	  update();
    }
 
    /**
     * Sets the escape processing on/off  
     * @param enable boolean
     * @throws java.sql.SQLException
     */       
    public synchronized void setEscapeProcessing(boolean enable) throws SQLException {
      if (LOGGER.isInfoEnabled()){
   	   LOGGER.info(">>setEscapeProcessing(boolean enable="+enable+")"); 
      }
      result.setEscapeProcessing(enable);
  	  update();
    }

    /**
     * Gives the driver a hint as to wich direction the rows will be processed  
     * @param direction int
     * @throws java.sql.SQLException
     */       
    public synchronized void setFetchDirection(int direction) throws SQLException{
      if ( LOGGER.isInfoEnabled()){
   	   LOGGER.info(">>setFetchDirection(int direction="+direction+")"); 
   	  }
      // This is only a hint to the driver, and the value is not kept in this wrapper.
      result.setFetchDirection(direction);
  	  update();
    }
    
    /**
     * Gives the driver a hint as to how many rows should be processed from the DB at a time
     * @param rows int
     * @throws java.sql.SQLException
     */                
    public synchronized void setFetchSize(int rows) throws SQLException{
      if (LOGGER.isInfoEnabled()){
   	   LOGGER.info(">>setFetchSize(int rows="+rows+")"); 
      }
      // A hint passed straight through. The getter reads it back from the driver.
      result.setFetchSize(rows);
  	  update();
    }
    
    /**
     * Sets the maximum size of a character or binary column value
     * @param max int
     * @throws java.sql.SQLException
     */            
    public synchronized void setMaxFieldSize(int max) throws SQLException{
      if ( LOGGER.isInfoEnabled()){
   	   LOGGER.info(">>setMaxFieldSize(int max="+max+")"); 
      }
      result.setMaxFieldSize(max);
  	  update();
    }
    
    /**
     * Sets the maximum number of rows a result set can have
     * @param max int
     * @throws java.sql.SQLException
     */            
    public synchronized void setMaxRows(int max) throws SQLException{
      if (LOGGER.isInfoEnabled()){
        LOGGER.info(">>setMaxRows(int max="+max+")"); 
      }
      // The limit applies to result sets produced after this call.
      result.setMaxRows(max);
  	  update();
    }
    
    /**
     * Sets the number of seconds the driver will wait for a statement to execute
     * @param seconds int
     * @throws java.sql.SQLException
     */            
    public synchronized void setQueryTimeout(int seconds) throws SQLException{
      if ( LOGGER.isInfoEnabled()){
   	   LOGGER.info(">>setQueryTimeout(int seconds="+seconds+")"); 
      }
      // The timeout is in seconds and is enforced by the driver.
      result.setQueryTimeout(seconds);
  	  update();
    }
    
    /**
     * Sets the persistence name shown in the SQL trace logging
     * @param persistenceName - String
     */
    public void setpersistenceName(String persistenceName) {
	   // Not synchronized. The value is read only when SQL trace lines are built.
	   this.persistenceName_forLog = persistenceName;		
    }
    
    // ##### STUFF BELOW TO HELP CONNECTION HANDLER / POOL
    
    /**
     * Updates the underlying database connection's last used time.
     */
    private void update()
    {
     if (LOGGER.isInfoEnabled()){
        LOGGER.info(">>update()");
      }
      // Only pooled statements carry a last-used time. Any other driver statement is left
      // untouched, and so is a null statement after close(). Stamping it on every delegated call
      // keeps the pool from treating a busy statement as idle.
      if(result != null && result instanceof StatementInPool)
      {
          ((StatementInPool)result).setLastUsed();
      }
    }
    
    /**
     * Returns a string representation of the object
     * @return a string representation of the object
     */
    public String toString()
    {
      // Includes the cached result set, the driver statement and the owned connection for pool
      // diagnostics. It does not reveal whether the update count has been read.
      StringBuffer sb = new StringBuffer("Statement - 'this' class: ");
      sb.append(getClass());
      if(poolName != null)
      {
        sb.append(", in pool: ");
        sb.append(poolName);
      }
      sb.append(", resultSet: ");
      sb.append(rs);
      sb.append(", result(java.sql.Statement)"+": ");
      sb.append(result);
      sb.append(", countSet: ");
      sb.append(countSet);
      sb.append(", closed: ");
      sb.append(closed);
      sb.append(", java.sql.Connection: ");
      sb.append(connection);
      
      return sb.toString();
    }

@Override
public <T> T unwrap(Class<T> iface) throws SQLException {
	
	// All of the JDBC 4 wrapper and pooling methods below throw an unchecked
	// UnsupportedOperationException instead of an SQLException. Callers that catch only
	// SQLException will not handle it.
	throw new UnsupportedOperationException("<T> T unwrap(Class<T> iface) throws SQLException");
}

@Override
public boolean isWrapperFor(Class<?> iface) throws SQLException {
	throw new UnsupportedOperationException("boolean isWrapperFor(Class<?> iface) throws SQLException");
}

@Override
public void setPoolable(boolean poolable) throws SQLException {
	// Poolability cannot be changed through this wrapper.
	throw new UnsupportedOperationException("void setPoolable(boolean poolable) throws SQLException");
	
}

@Override
public boolean isPoolable() throws SQLException {
	throw new UnsupportedOperationException("boolean isPoolable() throws SQLException");
}

@Override
public boolean isCloseOnCompletion() throws SQLException {
	throw new UnsupportedOperationException("boolean isCloseOnCompletion() throws SQLException");
}

@Override
public void closeOnCompletion() throws SQLException {
	// Close-on-completion is not offered: the statement closes only through close() or
	// finalization.
	throw new UnsupportedOperationException("void closeOnCompletion() throws SQLException");
	
}
}
