package com.brivelio.ta.persistence.resources.sql;

import com.brivelio.ta.persistence.resources.IPersistenceConfig;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;

import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jboss.minerva.datasource.JDBCPoolDataSource;

/**
 * The <code>ConnectionPool</code> class is a wrapper around an underlying
 * <code>javax.sql.DataSource</code> connection pool.
 * It adds some functionality such as supporting JNDI binding,
 * connection statistics and the like.
 * Users of <code>ConnectionPool</code> should only refer to it as a
 * <code>javax.sql.DataSource</code> pool of connections created
 * by the underlying JDBC driver, and not bother about any such
 * statistics or JNDI here,
 * relying on connection pooling to automatically manage the performance
 * for them - at least, that's how it should be.
 */
public class ConnectionPool implements DataSource, Referenceable, Serializable 
{
  /**
   * Logger for general logging.
   */
  private final static Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ConnectionPool.class.getName()));

  private final static Logger CONN = Logger.getLogger(LogUtils.loggerNameConn(ConnectionPool.class.getName()));

  private final static Logger LOGGER_STARTUP = Logger.getLogger(LogUtils.loggerNameStartUp(ConnectionPool.class.getName()));

  private String url;
  // Name ConnectionPool was JNDI-bound to
  private String jndiName;
  // Name of pool
  private String poolName;
  // Truncated pool name (the part before the first ':')
  private String shortPoolName;

  // 5 = Minerva, 6 = Tomcat JDBC, 7 = HikariCP
  private int vendor = ServerManager.TOMCAT;

  // The default transaction isolation level
  private int isolationLevel = java.sql.Connection.TRANSACTION_READ_COMMITTED;
  // Maximum number of active connections
  private int maxActiveConnections = 0;

  // All connections out of pools have auto commit set to false by default
  private boolean autoCommit = false;

  // Log of all the connections' statistics
  private List connStats = new ArrayList();

  // Log of all current connections' statistics
  private List currentConnStats = new ArrayList();

  // The connection pool inside ConnectionPool!
  private DataSource cp = null;

  // True once the init SQL has been handled, false before
  private boolean done = false;
  
  
  /**
   * Builds a new <code>ConnectionPool</code> with the
   * name <code>poolName</code>, based on the
   * connection pool <code>cp</code>.
   *
   * @param poolName name of database, username, host name, whatever
   * you like to call the pool - it's only used as an identifier.
   * @param cp the connection pool.
   */
  ConnectionPool(String poolName,  DataSource cp, int vendor) throws PersistenceSQLException
  {
    if (CONN.isInfoEnabled())
    { 
      CONN.info(">>ConnectionPool(String poolName=" + poolName +
                  ", JDBCPoolDataSource cp=" + cp +
                  ", int vendor=" + vendor +
                  ")");
    }
    this.cp = cp;
    this.vendor = vendor;
    this.poolName = poolName;
    // The pool name must contain a ':' (formatPoolName always adds one); without it indexOf
    // returns -1 and substring throws. For "app:user@jdbc:x" the short name is "app".
    this.shortPoolName = poolName.substring(0, poolName.indexOf(":"));
    initialise();
  }

  /**
   * JNDI binds the <code>ConnectionPool</code> to <code>poolName</code>
   *
   * @throws NamingException if there is an error binding <code>poolName</code>
   */
  public final void setJNDIName() throws NamingException
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>setJNDIName()");
    }
    InitialContext ctx = new InitialContext();
    // When the pool is rebound, the old name is removed first if it is different, so it is not
    // left bound twice.
    if (jndiName != null && !jndiName.equals(poolName))
    {
      ctx.unbind(jndiName);
    }
    ctx.bind(poolName, this);
    // The bound name is recorded so that close() can unbind it later.
    jndiName = poolName;
  }

  private void unsetJNDIName() throws NamingException
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>unsetJNDIName()");
    }
    InitialContext ctx = new InitialContext();
    // If the pool was never bound, nothing is unbound.
    if (jndiName != null)
    {
      ctx.unbind(jndiName);
    }
  }

  /**
   * Returns the JNDI name that this <code>ConnectionPool</code> is bound to
   *
   * @return the JNDI name this <code>ConnectionPool</code> is bound to
   */
  public final String getJNDIName()
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getJNDIName(),return=" + jndiName);
    }
    return jndiName;
  }

  /**
   * Returns the name of this BMS <code>ConnectionPool</code>
   *
   * @return the name of this BMS <code>ConnectionPool</code>
   */
  public final String getPoolName()
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getPoolName(),return=" + poolName);
    }
    return poolName;
  }

  /**
   * Returns the short name of this BMS <code>ConnectionPool</code>
   *
   * @return the short name of this BMS <code>ConnectionPool</code>
   */
  public final String getShortPoolName()
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getShortPoolName(),return=" + shortPoolName);
    }
    return shortPoolName;
  }

  /**
   * Adds a new <code>ConnectionStats</code> for <code>this</code> to
   * <code>this</code>.
   *
   * @param stats <code>ConnectionStats</code> for a new
   * <code>Connection</code> with <code>this</code>'s pool.
   */
  final synchronized void addConnectionStats(ConnectionStats stats)
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>addConnectionStats(ConnectionStats stats=" + stats + ")");
    }
    // Stats go into both lists, and this is the only place either list is added to. Every total
    // below sums over all connections ever created.
    connStats.add(stats);
    currentConnStats.add(stats);
  }

  /**
   * Gets the total number of database connections created for this
   * <code>ConnectionPool</code> since the app started.
   *
   * @return the total number of database connections created
   * for this <code>ConnectionPool</code> since the app started
   */
  public final synchronized int getConnectionCreationCount()
  {
    int connSize = connStats.size();

    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getConnectionCreationCount(),return=" + connSize);
    }
    return connSize;
  }

  /**
   * Gets the total number of <code>Statement</code> objects
   * created for this <code>ConnectionPool</code> since the application started.
   *
   * @return the total number of <code>Statement</code> objects
   * created for this <code>ConnectionPool</code> since the application started
   */
  public final synchronized int getStatementObjectCreationCount()
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>getStatementObjectCreationCount()");
    }
    int totalStmts = 0;
    ConnectionStats cs;
    for (int i = 0; i < connStats.size(); i++)
    {
      cs = (ConnectionStats)connStats.get(i);
      totalStmts += cs.getTotalStatementObjectsCreated();
    }

    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getStatementObjectCreationCount(),return=" + totalStmts);
    }
    return totalStmts;
  }

  /**
   * Gets the total number of SQL statements executed with this
   * <code>ConnectionPool</code> since the application started.
   *
   * @return the total number of SQL statements executed with this
   * <code>ConnectionPool</code> since the application started
   */
  public final synchronized int getSQLStatementExecutionCount()
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>getSQLStatementExecutionCount()");
    }
    int totalStmts = 0;
    ConnectionStats cs;
    for (int i = 0; i < connStats.size(); i++)
    {
      cs = (ConnectionStats)connStats.get(i);
      totalStmts += cs.getTotalSQLStatementsExecuted();
    }

    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getSQLStatementExecutionCount(),return=" + totalStmts);
    }
    return totalStmts;
  }

  /**
   * Gets the total amount of time spent (in milliseconds)
   * with active <code>Connection</code> objects for this
   * ConnectionPool.
   *
   * @return the total amount of time spent (in milliseconds)
   * with active <code>Connection</code> objects for this
   * <code>ConnectionPool</code>
   */
  public final synchronized long getTotalOpenConnectionTime()
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>getTotalOpenConnectionTime()");
    }
    long totalOpen = 0;

    ConnectionStats cs;
    for (int i = 0; i < connStats.size(); i++)
    {
      cs = (ConnectionStats)connStats.get(i);
      totalOpen += cs.getOpenTime();
    }
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getTotalOpenConnectionTime(),return=" + totalOpen);
    }

    return totalOpen;
  }

  /**
   * Gets a <code>String</code> enumerating the pool name, number of active, inactive,
   * total in pool and maximum number of connections for this <code>ConnectionPool</code>.
   *
   * @return a <code>String</code> enumerating the pool name, number of active, inactive,
   * total in pool and maximum number of connections for this <code>ConnectionPool</code>
   */
  public final synchronized String toString()
  {
    StringBuffer sb = new StringBuffer("\"");
    sb.append(getPoolName());
    sb.append("\" pool statistics: [active - ");
    sb.append(getActiveConnections());
    sb.append("/inactive - ");
    sb.append(getInactiveConnections());
    sb.append("/total in pool - ");
    sb.append(getTotalConnections());
    sb.append(" (of ");
    sb.append(getSize());
    sb.append(")]");
    return sb.toString();
  }

  /**
   * Gets the number of inactive connections for this <code>ConnectionPool</code>.
   *
   * @return the number of inactive connections for this <code>ConnectionPool</code>
   */
  public final synchronized int getInactiveConnections()
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>getInactiveConnections()");
    }
    // For a vendor code other than 5, 6 or 7 this returns 1, while the active count returns 0.
    int s = 1;
    switch (vendor)
    {
      case ServerManager.MINERVA:
      // Minerva has no idle count, so it is derived as total minus active; with 10 total and 3
      // active that gives 7.
      s = getTotalConnections() - getActiveConnections();
      break;
      case ServerManager.TOMCAT:
      s = ( (org.apache.tomcat.jdbc.pool.DataSource)cp).getIdle();
      break;
      case ServerManager.HIKARI:
      s = getHikariPoolMXBean().getIdleConnections();
      break;
    }

    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getInactiveConnections(),return=" + s);
    }
    return s;
  }

  /**
   * Returns the max number of connections active at anyone time since
   * the last time the method was called.
   *
   * @return the max number of connections active at anyone time since
   * the last time the method was called
   */
  public final synchronized int getMaxActiveConnections()
  {
    // Reading the high-water mark also resets it, so each call covers only the span since the
    // previous call.
    int ret = maxActiveConnections;

    maxActiveConnections = 0;

    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getMaxActiveConnections(),return=" + ret);
    }

    return ret;
  }

  /**
   * Gets the number of active connections belonging to <code>this</code>
   *
   * @return the number of active connections belonging to <code>this</code>
   */
  public final synchronized int getActiveConnections()
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>getActiveConnections()");
    }
    int s = 0;
    switch (vendor)
    {
      case ServerManager.MINERVA:
      String status = ( (JDBCPoolDataSource)cp).getPoolStatus();
      // Minerva only exposes its counts as text. The last bracketed group is taken, leaving for
      // example "[3/10/20" from "...[3/10/20]".
      status = status.substring(status.lastIndexOf("["), status.lastIndexOf(
          "]"));
      // This takes the text between '[' and the first '/', so "[3/10/20" gives 3 active
      // connections.
      status = status.substring(status.lastIndexOf("[") + 1,
                                status.indexOf("/"));
      try
      {
        s = Integer.parseInt(status);
      }
      catch (NumberFormatException nfe)
      {
        if (LOGGER.isEnabledFor(Level.ERROR))
        {
          LOGGER.error(
              "Exception while parsing the poolname to get the no. of active connections in the pool",
              nfe);
          LOGGER.error("Object :" + this.toString());
        }
      }
      break;
      case ServerManager.TOMCAT:
      s = ( (org.apache.tomcat.jdbc.pool.DataSource)cp).getActive();
      break;
      case ServerManager.HIKARI:
      s = getHikariPoolMXBean().getActiveConnections();
      break;
    }

    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getActiveConnections(),return=" + s);
    }
    return s;
  }

  /**
   * Gets the total number of connections in the pool maintained by
   * <code>this</code>
   *
   * @return the total number of connections in the pool
   */
  public final synchronized int getTotalConnections()
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>getTotalConnections()");
    }
    // Pool size is the fallback for an unknown vendor or a failed Minerva parse.
    int s = getSize();

    switch (vendor)
    {
      case ServerManager.MINERVA:
      String status = ( (JDBCPoolDataSource)cp).getPoolStatus();
      status = status.substring(status.lastIndexOf("["), status.lastIndexOf(
          "]"));
      // This takes the text between the first and last '/', so "[3/10/20" gives 10 total
      // connections. If parsing fails, the maximum pool size from getSize stays as the result.
      status = status.substring(status.indexOf("/") + 1, status.lastIndexOf("/"));
      try
      {
        s = Integer.parseInt(status);
      }
      catch (NumberFormatException nfe)
      {}
      break;
      case ServerManager.TOMCAT:
      s = ( (org.apache.tomcat.jdbc.pool.DataSource)cp).getSize();
      break;
      case ServerManager.HIKARI:
      s = getHikariPoolMXBean().getTotalConnections();
      break;
    }

    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getTotalConnections(),return=" + s);
    }
    return s;
  }

  /**
   * Returns the connection pool size for <code>this</code>
   *
   * @return the connection pool size for <code>this</code>
   */
  public int getSize()
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>getSize()");
    }
    int s = 0;
    switch (vendor)
    {
      case ServerManager.MINERVA:
      s = ( (JDBCPoolDataSource)cp).getMaxSize();
      break;
      case ServerManager.TOMCAT:
      s = ( (org.apache.tomcat.jdbc.pool.DataSource)cp).getMaxActive();
      break;
      case ServerManager.HIKARI:
      s = ( (HikariDataSource)cp).getMaximumPoolSize();
      break;
    }

    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getSize(),return=" + s);
    }
    return s;
  }


  /**
   * Garbage collection also closes the underlying pool and removes the JNDI binding.
   */
  public void finalize()
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>finalize()");
    }
    this.close();
  }

  /**
   * Closes <code>this</code>
   */
  public void close()
  {
    if (CONN.isInfoEnabled())
    {
      CONN.info(">>close(),value=" + this.toString());
    }
    try
    {
      switch (vendor)
      {
        case ServerManager.MINERVA:
        ( (JDBCPoolDataSource)cp).close();
        break;
        case ServerManager.TOMCAT:
        ( (org.apache.tomcat.jdbc.pool.DataSource)cp).close();
        break;
        case ServerManager.HIKARI:
        ( (HikariDataSource)cp).close();
        break;
      }
      // Unbinding happens only after the underlying pool has been closed. Only naming errors are
      // caught here.
      unsetJNDIName();
    }
    catch (NamingException ne)
    {
    	if(CONN.isEnabledFor(Level.ERROR))
    	{
    		CONN.error(
 			"Exception when trying to close the connection pool by removing the connections to it",
 			ne);
        CONN.error("Object: " + this.toString());
    	}
    }
  }


  private void initialise() throws PersistenceSQLException
  {
    if (CONN.isInfoEnabled())
    {
      CONN.info(">>initialise()");
    }
    
    try
    {
      // Startup fails fast if no connection can be obtained after the retries, so a pool that
      // cannot reach the database is never built.
      java.sql.Connection conn = getInitConnection();
      
      // Log some information
      DatabaseMetaData dma = conn.getMetaData();
      // Driver and database details are logged only when either logger is at info level, since
      // building the string calls the driver several times.
      if( LOGGER.isInfoEnabled() || CONN.isInfoEnabled() )
      {
    	  StringBuffer sb = new StringBuffer("DatabaseMetaData: ");
	        sb.append(", DatabaseProductName: " + dma.getDatabaseProductName());
	        sb.append(", DatabaseProductVersion: " + dma.getDatabaseProductVersion());
  	        sb.append(", DriverName: " + dma.getDriverName());
  	        sb.append(", DriverVersion: " + dma.getDriverVersion());
  	        sb.append(", DriverMajorVersion: " + dma.getDriverMajorVersion());
  	        sb.append(", DriverMinorVersion: " + dma.getDriverMinorVersion());
	        sb.append(", DatabaseURL: " + dma.getURL());

	        LOGGER.info(sb.toString());
	        CONN.info(sb.toString());
      }
      
      // Closing here hands the test connection back to the underlying pool.
      conn.close();
      
    } 
    catch (SQLException ex)
    {
    	if (LOGGER.isEnabledFor(Level.ERROR))
    	{
    		CONN.error(
 			"Exception when trying to get init connection.",
 			ex);
        CONN.error("Object: " + this.toString());
    	}
    	throw new PersistenceSQLException(ex, new LocalizedMessage("PERS_CONNECTION_MODE", getPoolName() ));
    }

  }

  private synchronized java.sql.Connection getInitConnection() throws PersistenceSQLException
  {
    if (CONN.isInfoEnabled())
    {
      CONN.info(">>getInitConnection(),this=" + this);
    }
    java.sql.Connection conn = null;

    SQLException exception = null;

    int tries = 0;
    if (CONN.isEnabledFor(Level.INFO))
    {
      CONN.info(this.toString());
    }
    // At most three attempts are made. The 'continue' still runs the finally block, so tries is
    // counted even on success.
    while (conn == null && tries < 3)
    {
      try
      {
        conn = cp.getConnection();
        continue;
      }
      catch (SQLException e)
      {
        int retryInterval = 5;

        if (CONN.isEnabledFor(Level.ERROR))
        {
          CONN.error("Failed to get a connection (try " + (tries + 1) +
                      "Sleeping for " + retryInterval + " seconds before retrying", e);
          CONN.error("Object: " + this.toString());
        }
        exception = e;
        // There is a 5 second sleep between attempts but none after the third, so the worst-case
        // wait is about 10 seconds.
        if (tries < 2)
        {
          try
          {
            Thread.currentThread();
            Thread.sleep(retryInterval * 1000);
          }
          catch (InterruptedException ie)
          {
            if (CONN.isEnabledFor(Level.ERROR))
            {
              CONN.error(
                  "Exception thrown while waiting before trying to get a connection",
                  ie);
              CONN.error("Object: " + this.toString());
            }
          }
        }
      } finally
      {
        tries++;
      }
    }
    if (conn == null)
    {
      // Only the last SQLException is kept as the cause; earlier failures appear only in the log.
      throw new PersistenceSQLException(exception, new LocalizedMessage("PERS_COULD_NOT_CREATE_POOL"));
    }
    if (CONN.isInfoEnabled())
    {
      CONN.info("<<getInitConnection(),return=" + conn);
    }
    return conn;
  }

  /**
   * Gets a connection for this pool. Will call into the underlying
   * connection pool at most three times in the event of an error before returning/throwing.
   *
   * @return a connection
   * @throws SQLException if there is an error getting the connection
   */
  public synchronized java.sql.Connection getConnection() throws
      SQLException
  {
    if (CONN.isInfoEnabled())
    {
      CONN.info(">>getConnection(),this=" + this);
    }
    Connection conn = null;

    SQLException exception = null;

    int tries = 0;
    if (CONN.isEnabledFor(Level.INFO))
    {
      CONN.info(this.toString());
    }
    // A null from the underlying pool is treated as "pool full" and waits 1 second before the next
    // try. A thrown SQLException retries at once with no wait.
    while (conn == null && tries < 3)
    {
      try
      {
        java.sql.Connection c = cp.getConnection();
        if (c != null)
        {
          // Every connection handed out is wrapped with this pool's isolation level and
          // auto-commit setting, which is false unless changed.
          conn = new Connection(c, isolationLevel, autoCommit, this);
        }
        else
        {
          if (CONN.isEnabledFor(Level.INFO))
          {
            CONN.info("Connection Pool is full (" + this.getSize() + " connections in use)");
          }
          exception = new SQLException("Connection Pool is full (" + this.getSize() + " connections in use)");
        }
        if (conn == null)
        {
          if (CONN.isEnabledFor(Level.INFO))
          {
            CONN.info("Failed to get a connection (try " + (tries + 1) + ")");
          }
          if (tries < 2)
          {
            try
            {
              Thread.currentThread();
              Thread.sleep(1000);
            }
            catch (InterruptedException ie)
            {
              if (CONN.isEnabledFor(Level.ERROR))
              {
                CONN.error(
                    "Exception while waiting before trying to get a connection",
                    ie);
                CONN.error("Object :" + this.toString());
              }
            }
          }
        }
        else
        {
          if (tries > 0 && CONN.isEnabledFor(Level.INFO))
          {
            CONN.info("Got a connection (try " + (tries + 1) + ")");
          }
        }
      }
      catch (SQLException e)
      {
        if (CONN.isEnabledFor(Level.INFO))
        {
          CONN.info("Failed to get a connection (try " + (tries + 1) + ")");
          CONN.info(e);
        }
        exception = e;
      } finally
      {
        tries++;
      }
    }
    if (conn == null)
    {
      // The exception thrown is the one from the last attempt, whether it came from the driver or
      // was built for the "pool full" case.
      throw exception;
    }

    // The high-water mark is sampled only when a connection is handed out, so peaks between calls
    // are not seen.
    int ac = getActiveConnections();
    if (ac > maxActiveConnections)
    {
      maxActiveConnections = ac;
    }
    if (CONN.isInfoEnabled())
    {
      CONN.info("<<getConnection(),return=" + conn);
    }
    return conn;
  }

  
  public void executeInitSql() throws SQLException{
	   
	  if( LOGGER.isInfoEnabled() )
	  {
	    LOGGER.info(">> executeInitSql");
	  } 
	  // InitSQL related code
	    
	  int numberOfConnections = IPersistenceConfig.getNumberOfConnectionsToInit();
	  String sql = IPersistenceConfig.getInitSql();
	  boolean singleSqlWithColan = IPersistenceConfig.getSingleSqlStatementWithColan();
	    
	  if( LOGGER_STARTUP.isInfoEnabled() )
	  {
		  LOGGER_STARTUP.info("Pool= " + getPoolName() + 
					", InitSql=" + sql + ",numberOfConnectionsToInit=" + numberOfConnections +", SingleSQLWithColan=" + IPersistenceConfig.getSingleSqlStatementWithColan());
	  }
	 
	    
	  // The init SQL runs once per pool. The flag is set even when no SQL or connection count is
	  // configured. If a statement throws, the flag stays false, so a later call runs everything
	  // again.
	  if (!this.done )
	  {
		  // Nothing runs when the count is zero or less, or when the SQL is null or empty.
		  if( numberOfConnections>0 && sql != null && sql.length()>0 )
		  {
			  Connection conn = null;
			  java.sql.Statement statement = null;
			  List cons = new ArrayList();
			  
			  try
			  {
			  for( int i=0; i<numberOfConnections; i++ )
			  {
				  // The cast needs getConnection() to return this package's Connection wrapper,
				  // which it always does on success.
				  conn = (Connection)getConnection();
				  cons.add(conn);
				  statement = conn.createStatement();
				  
				  if( !singleSqlWithColan)
				  {
				    // The SQL is split on ';' and each part runs on its own. StringTokenizer skips
				    // empty parts, so "a;;b;" runs just "a" and "b".
				    StringTokenizer sqlTokenizer = new StringTokenizer(sql,";");
				    while (sqlTokenizer.hasMoreTokens()){
					  String sqlStatement = sqlTokenizer.nextToken();
					  statement.execute(sqlStatement);
				    }
				    statement.close();
				  }
				  else
				  {
				    // When the configuration says the SQL is one statement containing semicolons,
				    // it is sent whole.
				    statement.execute(sql);
				    statement.close();
				  }
				  // Connections come out with auto-commit off, so without this commit the init
				  // SQL's changes would not be committed.
				  conn.commit();
			  }
			  }
			  finally
			  {
			  // Held connections go back to the pool also when an init statement fails.
			  for( int j=0; j<cons.size(); j++ )
			  {
				  ((Connection)cons.get(j)).close();
			  }
			  cons.clear();
			  }
		  }
		  // Set flag to done
		  this.done=true;
	  }
  }

  /**
   * Gets a connection for this pool. Will call into the underlying
   * connection pool at most three times in the event of an error before returning/throwing.
   *
   * @return a connection
   * @throws SQLException if there is an error getting the connection
   */
  public synchronized java.sql.Connection getConnection(String username, String password) throws SQLException
  {
    if (CONN.isInfoEnabled())
    {
      CONN.info(">>getConnection(String username=" + username +
                  "),this=" + this);
    }
    Connection conn = null;
    
    SQLException exception = null;
    
    int tries = 0;
    if (CONN.isEnabledFor(Level.INFO))
    {
      CONN.info(this.toString());
    }
    // This follows the same three-attempt rule as getConnection(), but passes the credentials to
    // the underlying pool on each try.
    while (conn == null && tries < 3)
    {
      try
      {
        java.sql.Connection c = cp.getConnection(username, password);
        if (c != null)
        {
          conn = new Connection(c, isolationLevel, autoCommit, this);
        }
        else
        {
          if (CONN.isEnabledFor(Level.INFO))
          {
            CONN.info(
                "Connection Pool is full (" + this.getSize() +
                " connections in use)");
          }
          exception = new SQLException(
              "Connection Pool is full (" + this.getSize() +
              " connections in use)");
        }
        if (conn == null)
        {
          if (CONN.isEnabledFor(Level.INFO))
          {
            CONN.info("Failed to get a connection (try " + (tries + 1) + ")");
          }
          if (tries < 2)
          {
            try
            {
              Thread.currentThread();
              Thread.sleep(1000);
            }
            catch (InterruptedException ie)
            {
              if (LOGGER.isEnabledFor(Level.ERROR))
              {
                LOGGER.error(
                    "Exception while trying to wait to get a connection",
                    ie);
                LOGGER.error(" Object :" + this.toString());
              }
            }
          }
        }
        else
        {
          if (tries > 0 && CONN.isEnabledFor(Level.INFO))
          {
            CONN.info("Got a connection (try " + (tries + 1) + ")");
          }

        }
      }
      catch (SQLException e)
      {
        if (CONN.isEnabledFor(Level.INFO))
        {
          CONN.info("Failed to get a connection (try " + (tries + 1) + ")");
        }
        exception = e;
      } finally
      {
        tries++;
      }
    }
    if (conn == null)
    {
      throw exception;
    }

    int ac = getActiveConnections();
    if (ac > maxActiveConnections)
    {
      maxActiveConnections = ac;
    }
    if (CONN.isInfoEnabled())
    {
      CONN.info("<<getConnection(),return=" + conn);
    }
    return conn;
  }
  
  public void setTransactionIsolationLevel(int isolationLevel)
  {
	  this.isolationLevel = isolationLevel;
  }

  public int getTransactionIsolationLevel()
  {
	  return isolationLevel;
  }
  
  /**
   * Gets the login timeout.
   *
   * @return the login timeout
   * @throws SQLException if there is an error getting the timeout
   * @see javax.sql.DataSource#getLoginTimeout
   */
  public int getLoginTimeout() throws SQLException
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>getLoginTimeout()");
    }
    int ret = cp.getLoginTimeout();

    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getLoginTimeout(),return=" + ret);
    }
    return ret;
  }

  /**
   * Gets the log writer.
   *
   * @return the log writer
   * @throws SQLException if there is an error getting the log writer
   * @see javax.sql.DataSource#getLogWriter
   */
  public PrintWriter getLogWriter() throws SQLException
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>getLogWriter()");
    }
    PrintWriter pw = cp.getLogWriter();

    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getLogWriter(),return=" + pw);
    }
    return pw;
  }

  /**
   * Sets the login timeout for the pool.
   *
   * @param seconds the login timeout
   * @throws SQLException if there is an error setting the timeout
   * @see javax.sql.DataSource#setLoginTimeout
   */
  public void setLoginTimeout(int seconds) throws SQLException
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>setLoginTimeout(int seconds=" + seconds + ")");
    }
    cp.setLoginTimeout(seconds);
  }

  /**
   * Sets the log writer for the pool.
   *
   * @param out the print writer
   * @throws SQLException if there is an error setting the writer
   * @see javax.sql.DataSource#setLogWriter
   */
  public void setLogWriter(PrintWriter out) throws SQLException
  {
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info(">>setLogWriter(PrintWriter out=" + out + ")");
    }
    cp.setLogWriter(out);
  }

  /**
   * Creates a JDBC pool reference instance.
   *
   * @return the JDBC pool reference instance
   * @throws NamingException if there is an error creating the reference
   * @see javax.naming.Referenceable#getReference
   */
  public Reference getReference() throws NamingException
  {
		String poolName = null;
		
		switch (vendor)
		{
			case ServerManager.MINERVA:
			poolName = ((JDBCPoolDataSource)cp).getPoolName();
			break;
			case ServerManager.TOMCAT:
			poolName = ((org.apache.tomcat.jdbc.pool.DataSource)cp).getPoolName();
			break;
			case ServerManager.HIKARI:
			poolName = ((HikariDataSource)cp).getPoolName();
			break;
			default:
			poolName = "";
			break;
		}

	    // The reference names this class as its own factory and carries the underlying pool's name
	    // under the address type "JDBCPool". An unknown vendor gives an empty name.
	    Reference ref = new Reference(getClass().getName(), new StringRefAddr("JDBCPool", poolName), getClass().getName(), null);
    if (LOGGER.isInfoEnabled())
    {
      LOGGER.info("<<getReference(),return=" + ref);
    }
    return ref;
  }

  public static String formatPoolName(String persistenceName, String dbUser, String dbURL)
  {
    if (CONN.isInfoEnabled())
    {
      CONN.info(">>formatPoolName(String persistenceName=" + persistenceName +
                  ", String dbUser=" + dbUser + ", String dbURL=" + dbURL +
                  ")");
    }

    if (CONN.isInfoEnabled())
    {
      CONN.info("<<formatPoolName(), return=" + persistenceName + ":" + dbUser + "@" + dbURL);
    }

    // The result has the form "persistenceName:user@url". Everything before the first ':' becomes
    // the short pool name, so a persistence name that contains ':' would be cut short.
    return persistenceName + ":" + dbUser + "@" + dbURL;
  }

@Override
public <T> T unwrap(Class<T> iface) throws SQLException {
	throw new UnsupportedOperationException("<T> T unwrap(Class<T> iface) throws SQLException");
}

@Override
public boolean isWrapperFor(Class<?> iface) throws SQLException {
	throw new UnsupportedOperationException("boolean isWrapperFor(Class<?> iface) throws SQLException");
}

@Override
public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
{
	throw new UnsupportedOperationException("Logger getParentLogger() throws SQLFeatureNotSupportedException");
}

HikariPoolMXBean getHikariPoolMXBean()
{
	MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
    ObjectName poolName = null;
	try
	{
		// The Hikari pool must be registered over JMX under its short pool name, or the proxy's
		// calls fail when made. The short name must also be a legal ObjectName value.
		poolName = new ObjectName("com.zaxxer.hikari:type=Pool (" + getShortPoolName() + ")");
	} 
	catch (Exception ex)
	{
        throw new RuntimeException("Unable to register Hikari Connection Pool.", ex);
	}
	// A new proxy is built on every call, so each statistics read queries the MBean server live.
	return JMX.newMXBeanProxy(mBeanServer, poolName, HikariPoolMXBean.class);
}

}
