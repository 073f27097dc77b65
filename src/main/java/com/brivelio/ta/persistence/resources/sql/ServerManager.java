/*
 * Keeps a process-wide registry of named connection pool servers and translates between pool
 * vendor codes, their names and display labels. createServer loads and registers the JDBC driver,
 * builds a ConnectionPoolServer for one of the supported pool vendors and stores it under its name
 * in a shared static Hashtable. getServer, getServerNames, getServerCount, removeServer and
 * getConnectionPoolStats all read or change that same table, so a server must be created before it
 * can be looked up, removed or reported. Within this class the database type codes are used only
 * by supportsBatchProcessing.
 */
package com.brivelio.ta.persistence.resources.sql;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class ServerManager {
  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ServerManager.class.getName()));
  /**
   * Pool vendor codes, as accepted by createServer and mapped by both getPoolCodeVendor methods;
   * no constant uses code 1, so 1 maps to "Unknown".
   */
  public final static int RW = 0;
  public final static int TA = 2;
  public final static int ORACLE = 3;
  public final static int EWIN = 4;
  public final static int MINERVA = 5;
  public final static int TOMCAT = 6;
  public final static int HIKARI = 7;

  /**
   * Database type codes follow a numbering separate from the vendor codes above: DATABASE_ORACLE
   * is 2 while ORACLE is 3, so the two sets must not be mixed.
   */
  public final static int DATABASE_ODBC = 0;
  public final static int DATABASE_SYBASE = 1;
  public final static int DATABASE_ORACLE = 2;
  public final static int DATABASE_INFORMIX = 3;
  public final static int DATABASE_MS_SQL = 4;
  public final static int DATABASE_DB2 = 5;
  public final static int DATABASE_MYSQL = 6;

  public static final String DB_MSSQL = "Microsoft SQL Server";
  public static final String DB_DB2 = "DB2";
  public static final String DB_ACCESS = "ACCESS";
  public static final String DB_ORACLE = "Oracle";
  public static final String DB_ORACLE7X = "Oracle7";
  public static final String DB_ORACLE8X = "Oracle8";
  public static final String DB_MYSQL = "MySQL";

  /**
   * Shared registry keyed by server name. Hashtable synchronizes each single call but not
   * sequences such as a get followed by a remove. Putting an existing name replaces the earlier
   * server.
   */
  private static Hashtable poolServerHash = new Hashtable(7);

  /**
   * This method gets a particular connection pool server by the name assigned to it at creation time.
   *
   * @param serverName the name of the server, as passed into createServer()
   * @return the ConnectionPoolServer object, or null if no server has that name
   *
   */
  public static ConnectionPoolServer getServer(String serverName) {

    // Hashtable returns null for an unknown name and throws NullPointerException for a null name.
    ConnectionPoolServer getServerObj = (ConnectionPoolServer) poolServerHash.get(serverName);

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>getServer(String serverName=" + serverName + ")");
    }
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<getServer(),return=" + getServerObj);
    }

    return getServerObj;
  }

  /**
   * This method is used to create a Connection Pool Server.  The returned object
   * will be stored internally and can be returned by a call to getServer(serverName).
   *
   * @param url        the database url
   * @param driver     the jdbc driver string needed to create an instance of the driver
   * @param serverName the name of the server.  The server name must be unique or any previous stored
   *                   reference to that server name will be lost.
   * @param gcInterval thread wake up interval
   * @param vendor     the pool vendor code (MINERVA, TOMCAT or HIKARI)
   * @return the ConnectionPoolServer object created
   */
  public static ConnectionPoolServer createServer(String url, String driver, String serverName, int gcInterval, int vendor)
    throws ClassNotFoundException, PersistenceSQLException, InstantiationException, IllegalAccessException {
    if (LOGGER.isInfoEnabled()){
      LOGGER.info(">>createServer(String url=" +url+ ", String driver=" + driver + ", String serverName=" + serverName+ ", int gcInterval=" + gcInterval + ", int vendor=" + vendor+ ")");
    }
    // The range check admits 0 to 7, but only MINERVA, TOMCAT and HIKARI pass the switch below.
    // The other codes reach the same exception there, after the driver has already been loaded and
    // registered.
    if (vendor < 0 || vendor > 7)
      throw new PersistenceSQLException(new LocalizedMessage("PERS_INVALID_POOL_VENDOR", Integer.valueOf(vendor)));

    try {
      // Loads the driver class by name and instantiates it through its no-arg constructor. A
      // missing class, an abstract class or an inaccessible constructor surfaces as the declared
      // ClassNotFoundException, InstantiationException or IllegalAccessException.
      Driver drvr = (Driver) Class.forName(driver).newInstance();
      // Registering with DriverManager may throw SQLException, which the catch below wraps with a
      // create-failed message.
      DriverManager.registerDriver(drvr);

      ConnectionPoolServer cps = null;
      switch (vendor) {
        case ServerManager.MINERVA:
        case ServerManager.TOMCAT:
        case ServerManager.HIKARI:
          cps = new ConnectionPoolServer(gcInterval,driver,url,vendor);
          cps.setServerName(serverName);
          // The server is stored only after it is built, so a failing constructor leaves the
          // registry unchanged. A previous server under the same name is replaced, and it is not
          // passed to finalize as removeServer does.
          poolServerHash.put(serverName, cps);
          if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<createServer(),return=" + cps);
          }
          break;
        default:
          throw new PersistenceSQLException(new LocalizedMessage("PERS_INVALID_POOL_VENDOR", Integer.valueOf(vendor)));
      }
      return cps;
    } catch (SQLException se) {
      String extraInfo = "Exception when trying to create and return a connection pool";
      throw new PersistenceSQLException(se,
        new LocalizedMessage("PERS_SERVER_CREATE_FAILED", extraInfo));
    }
  }

  /**
   * This method is used to return the names of all existing Connection Pool Servers.
   *
   * @return an Enumeration of ConnectionPoolServer Strings
   */
  public static Enumeration getServerNames() {
    // The Enumeration walks the table itself rather than a snapshot.
    Enumeration serverNames = poolServerHash.keys();
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<getServerNames() ,return=" + serverNames);
    }
    return serverNames;
  }


  /**
   * Only DATABASE_MYSQL gets false; every other code, including values outside the DATABASE_ range
   * such as 99, gets true.
   */
  public static boolean supportsBatchProcessing(int dbType) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>supportsBatchProcessing(int dbType=" + dbType + ")");
    }
    if (dbType == ServerManager.DATABASE_MYSQL) {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("<<supportsBatchProcessing(),return=false");
      }
      return false;
    }
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<supportsBatchProcessing(),return=true");
    }
    return true;
  }

  public static int getServerCount() {
    int serverCount = poolServerHash.size();
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<getServer(),return=" + serverCount);
    }
    return serverCount;
  }

  /**
   * Finalizes the server before dropping its entry. For an unregistered name, get returns null, so
   * the cast call throws NullPointerException and the table is left unchanged.
   */
  public static void removeServer(String serverName) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>removeServer(String serverName=" + serverName + ")");
    }
    ((ConnectionPoolServer) poolServerHash.get(serverName)).finalize();
    poolServerHash.remove(serverName);
  }

  public static final int getPoolCodeVendor(String vendor) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>getPoolCodeVendor(String vendor=" + vendor + ")");
    }
    try {
      // Numeric text is returned as parsed without a range check, so "6" gives TOMCAT and "42"
      // gives 42. Integer.parseInt also throws NumberFormatException for null, after which
      // vendor.equalsIgnoreCase throws NullPointerException.
      int ret = Integer.parseInt(vendor);
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("<<getPoolCodeVendor(),return=" + ret);
      }
      return ret;
    } catch (NumberFormatException nfe) {
      // Names are matched case-insensitively, so "hikari" and "Hikari" both give HIKARI (7).
      if (vendor.equalsIgnoreCase("RW")) {
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("<<getPoolCodeVendor(),return=RW");
        }
        return ServerManager.RW;
      }
    if (vendor.equalsIgnoreCase("TA")) {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("<<getPoolCodeVendor(),return=TA");
      }
      return ServerManager.TA;
    }
      if (vendor.equalsIgnoreCase("ORACLE")) {
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("<<getPoolCodeVendor(),return=ORACLE");
        }
        return ServerManager.ORACLE;
      }
      if (vendor.equalsIgnoreCase("EWIN")) {
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("<<getPoolCodeVendor(),return=EWIN");
        }
        return ServerManager.EWIN;
      }
      if (vendor.equalsIgnoreCase("MINERVA")) {
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("<<getPoolCodeVendor(),return=MINERVA");
        }
        return ServerManager.MINERVA;
      }
      if (vendor.equalsIgnoreCase("TOMCAT")) {
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("<<getPoolCodeVendor(),return=TOMCAT");
        }
        return ServerManager.TOMCAT;
      }
      if (vendor.equalsIgnoreCase("HIKARI")) {
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("<<getPoolCodeVendor(),return=HIKARI");
        }
        return ServerManager.HIKARI;
      }

      // Any unrecognised name, such as "dbcp", falls through to the MINERVA default instead of
      // raising an error.
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("<<getPoolCodeVendor(),return=MINERVA");
      }
      // default
      return ServerManager.MINERVA;
    }
  }

  /**
   * Maps a vendor code to a human-readable label. Each call returns a new String, and code 1 or
   * any code outside 0 to 7 yields "Unknown".
   */
  public static final String getPoolCodeVendor(int vendor) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>getPoolCodeVendor(int vendor=" + vendor + ")");
    }
    switch (vendor) {
      case ServerManager.RW:
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("<<getPoolCodeVendor(),return "+new String("Rogue Wave DBTOOLS.J"));
        }
        return new String("Rogue Wave DBTOOLS.J");
      case ServerManager.TA:
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("<<getPoolCodeVendor(),return "+new String("Ta 2000 (JDBC 2.0 optional package)"));
        }
        return new String("Ta 2000 (JDBC 2.0 optional package)");
      case ServerManager.ORACLE:
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("<<getPoolCodeVendor(),return "+new String("Oracle (JDBC 2.0 optional package)"));
        }
        return new String("Oracle (JDBC 2.0 optional package)");
      case ServerManager.EWIN:
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("<<getPoolCodeVendor(),return "+new String("EWIN (JDBC 2.0 optional package)"));
        }
        return new String("EWIN (JDBC 2.0 optional package)");
      case ServerManager.MINERVA:
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("<<getPoolCodeVendor(),return "+new String("JBOSS Minerva"));
        }
        return new String("JBOSS Minerva");
      case ServerManager.TOMCAT:
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("<<getPoolCodeVendor(),return "+new String("Tomcat JDBC"));
        }
        return new String("Tomcat JDBC");
      case ServerManager.HIKARI:
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("<<getPoolCodeVendor(),return "+new String("HikariCP"));
        }
        return new String("HikariCP");
      default:
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("<<getPoolCodeVendor(),return "+new String("Unknown"));
        }
        return new String("Unknown");
    }
  }

  /**
   * This method returns the statistics for all of the existing connection pools.
   *
   * @return A String containing the current statistics (this will span multiple lines)
   */
  public static String getConnectionPoolStats() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>getServgetConnectionPoolStats()");
    }
    // Example: one server "main" holding pool "p1", where getActiveConnections is 2,
    // getInactiveConnections is 3 and getTotalConnections is 5, adds the lines "+   main" and "
    // +   p1: [active - 2/inactive - 3/total in pool - 5]" between the dashed rules.
    StringBuffer sb = new StringBuffer();
    sb.append("-------------------------------------------------------------------------------\n")
            .append("Connection pool statistics:");

    Enumeration en = getServerNames();
    while (en.hasMoreElements()) {
      String serverName = (String) en.nextElement();
      sb.append("\n\n+   ")
              .append(serverName);
      // Pools are listed per server through that server's own getPoolNames and getPool, so the
      // report nests each pool under the server that holds it.
      ConnectionPoolServer server = getServer(serverName);
      Enumeration ee = server.getPoolNames();
      while (ee.hasMoreElements()) {
        String poolName = (String) ee.nextElement();
        ConnectionPool connPool = server.getPool(poolName);
        sb.append("\n    +   ")
                .append(poolName)
                .append(": [active - ")
                .append(connPool.getActiveConnections())
                .append("/inactive - ")
                .append(connPool.getInactiveConnections())
                .append("/total in pool - ")
                .append(connPool.getTotalConnections())
                .append("]");
      }
    }
    sb.append("\n\n-------------------------------------------------------------------------------\n");

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<getServgetConnectionPoolStats() ,return=" + sb.toString());
    }
    return sb.toString();
  }
}
