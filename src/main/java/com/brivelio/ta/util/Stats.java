/*
 * Exposes a single shared Stats object. It computes database figures by walking every server that
 * ServerManager names and every pool on each server, summing one per-pool counter. Socket and
 * object figures are delegated to a StatsMonitor created by class name on the first setLoggingOn
 * call, and each returns 0 while no monitor exists. The loggingOn flag is only stored and
 * reported.
 */
package com.brivelio.ta.util;

import com.brivelio.ta.persistence.resources.sql.ConnectionPool;
import com.brivelio.ta.persistence.resources.sql.ConnectionPoolServer;
import com.brivelio.ta.persistence.resources.sql.ServerManager;

import java.util.Enumeration;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** This is the Statistics utility

NOTE: The database statistics methods are not synchronized, so the values they
      return may be inexact while connection pools are changing concurrently.
 *
 */

public class Stats implements StatsMonitor
{
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(Stats.class.getName()));

    private boolean loggingOn = false;
    /**
     * Created eagerly when the class initialises. With the private constructor, instance() is the
     * only way to reach it.
     */
    private static Stats stats = new Stats();
    /**
     * Null until setLoggingOn succeeds in loading the monitor class. If loading fails it stays
     * null, and every delegating getter then returns 0.
     */
    private StatsMonitor statsMonitor = null;

    // The monitor implementation is loaded by name at runtime
    // so that compile does not depend on com.brivelio.ta.util.stats.StatsMonitorImpl.
    private static final String STATS_MONITOR_CLASS = "com.brivelio.ta.util.stats.StatsMonitorImpl";

    private Stats()
    {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>Stats()");
      }
    }

    public static Stats instance()
    {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>instance()");
      }
      return stats;
    }

    public boolean isLoggingOn()
    {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>isLoggingOn() ret=" + loggingOn);
      }
      return loggingOn;
    }

    public void setLoggingOn(boolean loggingOn)
    {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>setLoggingOn(boolean " + loggingOn + ")");
      }
      this.loggingOn = loggingOn;
      // The try statement is the whole body of this if. The monitor is created at most once,
      // whether loggingOn is being set to true or false, and any Exception from loading,
      // instantiating or casting is logged and leaves the field null.
      if (statsMonitor == null)
      try {
          statsMonitor = (StatsMonitor)Class.forName(STATS_MONITOR_CLASS).newInstance();
      } catch(Exception e){
          if (logger.isEnabledFor(Level.INFO)) {
              logger.info("**WARNING: Unable to turn on StatsMonitor for Socket IO and Object creation stats, class " + STATS_MONITOR_CLASS + " not found");
              logger.info(e);
          }
      }
    }
    
    public int getSQLStatementCount()
    {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getSQLStatementCount()");
      }
      // An int total across every pool of every server. It is 0 when no servers are registered,
      // and pools reporting 10 and 5 give 15.
      int stmtExecutionCount = 0;
      for(Enumeration en = ServerManager.getServerNames(); en.hasMoreElements();)
      {
    	
        String serverName = (String)en.nextElement();
        ConnectionPoolServer server = ServerManager.getServer(serverName);

        for(Enumeration ee = server.getPoolNames(); ee.hasMoreElements();)  
        {
          String poolName = (String)ee.nextElement();
          ConnectionPool connPool = server.getPool(poolName);
          stmtExecutionCount += connPool.getSQLStatementExecutionCount();
        }
      }

      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getSQLStatementCount() ret=" + stmtExecutionCount);
      }
      return stmtExecutionCount;
    }

    public int getMaxActiveDBConnections()
    {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getMaxActiveDBConnections()");
      }
      // Adds each pool's own getMaxActiveConnections value, so the result is a sum of per-pool
      // figures, not one figure measured across all pools. Pools reporting 4 and 3 give 7.
      int maxActiveConnections = 0;

      for(Enumeration en = ServerManager.getServerNames(); en.hasMoreElements();)  
      {
        String serverName = (String)en.nextElement();
        ConnectionPoolServer server = ServerManager.getServer(serverName);
        for(Enumeration ee = server.getPoolNames(); ee.hasMoreElements();)  
        {
          String poolName = (String)ee.nextElement();
          ConnectionPool connPool = server.getPool(poolName);
          maxActiveConnections += connPool.getMaxActiveConnections();
        }
      }

      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getMaxActiveDBConnections() ret=" + maxActiveConnections);
      }
      return maxActiveConnections;
    }

    public int getActiveDBConnections()
    {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getActiveDBConnections()");
      }
      int activeConnections = 0;
      
      for(Enumeration en = ServerManager.getServerNames(); en.hasMoreElements();)  
      {
        String serverName = (String)en.nextElement();
        
        ConnectionPoolServer server = ServerManager.getServer(serverName);

        for(Enumeration ee = server.getPoolNames(); ee.hasMoreElements();)  
        {
          String poolName = (String)ee.nextElement();
          ConnectionPool connPool = server.getPool(poolName);
          activeConnections += connPool.getActiveConnections();
        }
      }

      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getActiveDBConnections() ret=" + activeConnections);
      }
      return activeConnections;
    }

    public long getDBConnectionsUsage()
    {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getDBConnectionsUsage()");
      }
      // Accumulated as a long in whatever unit each pool's getTotalOpenConnectionTime uses.
      long totalOpenTime = 0;

      for(Enumeration en = ServerManager.getServerNames(); en.hasMoreElements();)  
      {
        String serverName = (String)en.nextElement();
        ConnectionPoolServer server = ServerManager.getServer(serverName);
        
        for(Enumeration ee = server.getPoolNames(); ee.hasMoreElements();)  
        {
          String poolName = (String)ee.nextElement();
          ConnectionPool connPool = server.getPool(poolName);
          totalOpenTime += connPool.getTotalOpenConnectionTime();
        }
      }

      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getDBConnectionsUsage() ret=" + totalOpenTime);
      }
      return totalOpenTime;
    }

    public int getSocketWriteCount()
    {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getSocketWriteCount()");
      }
      // A result of 0 cannot distinguish a missing monitor from a monitor that has counted
      // nothing. The same holds for the other delegating getters.
      return (statsMonitor == null) ? 0 : statsMonitor.getSocketWriteCount();
    }

    public long getSocketWriteSize()
    {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getSocketWriteSize()");
      }
      return (statsMonitor == null) ? 0 : statsMonitor.getSocketWriteSize();
    }


    public int getSocketReadCount()
    {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getSocketReadCount()");
      }
      return (statsMonitor == null) ? 0 : statsMonitor.getSocketReadCount();
    }

    public long getSocketReadSize()
    {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getSocketReadSize()");
      }
      return (statsMonitor == null) ? 0 : statsMonitor.getSocketReadSize();
    }

    public long getNumObjects()
    {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getNumObjects()");
      }
      return (statsMonitor == null) ? 0 : statsMonitor.getNumObjects();
    }

    public long getNumObjectsReaped()
    {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getNumObjectsReaped()");
      }
      return (statsMonitor == null) ? 0 : statsMonitor.getNumObjectsReaped();
    }

    public int getNumMiddlewareOps() {
      if (logger != null && logger.isInfoEnabled()) {
        logger.info(">>getNumMiddlewareOps()");
      }
      // Always 0, because StatsMonitor has no matching counter to delegate to.
      return 0; // not tracked
    }
    
    public void reset()
    {
        if (logger.isInfoEnabled())
            logger.info(">>reset()");

        // Only the monitor's counters are cleared. The database figures are read from the pools
        // and are not reset here.
        if (statsMonitor != null)
            statsMonitor.reset();
    }
}
