package com.brivelio.ta.persistence.resources.sql;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.jboss.minerva.datasource.JDBCPoolDataSource;

/**
 * A database server (one JDBC URL and driver) and the connection pools opened on it, one per
 * persistence name and user. Each pool is a DataSource of the vendor given at creation
 * (ServerManager.MINERVA, TOMCAT or HIKARI) wrapped in a ConnectionPool.
 */
public class ConnectionPoolServer {
  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ConnectionPoolServer.class.getName()));

  private static final Logger CONN = Logger.getLogger(LogUtils.loggerNameConn(ConnectionPoolServer.class.getName()));

  // Interval between idle connection clean-up runs, in seconds
  private final int gcInterval;

  private final String driver;

  private final String url;

  private final int vendor;

  /**
   * Null until setServerName is called; toString then shows null.
   */
  private String serverName;

  // Pools keyed by pool name
  private final Hashtable<String, ConnectionPool> pools = new Hashtable<String, ConnectionPool>();

  public ConnectionPoolServer(int gcInterval, String driver, String url, int vendor) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>ConnectionPoolServer(int gcInterval=" + gcInterval + ", String driver=" + driver
          + ", String url=" + url + ", int vendor=" + vendor + ")");
    }
    this.gcInterval = gcInterval;
    this.driver = driver;
    this.url = url;
    this.vendor = vendor;
  }

  public String getServerName() {
    return serverName;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  /**
   * Creates the pool, registers it under its name (replacing a pool of the same name) and returns
   * it. The ConnectionPool takes a first connection, so a database that cannot be reached fails
   * here.
   *
   * @param user database user
   * @param password database password
   * @param connectionProperties extra driver properties, or null
   * @param maxSize maximum number of connections of the pool
   * @param poolName the pool name, persistenceName:user@url (see ConnectionPool.formatPoolName)
   * @return the new pool
   */
  public ConnectionPool createPool(String user, String password, Properties connectionProperties, int maxSize,
      String poolName) throws PersistenceSQLException {
    if (CONN.isInfoEnabled()) {
      CONN.info(">>createPool(String user=" + user + ", int maxSize=" + maxSize + ", String poolName=" + poolName + ")");
    }
    // Hikari registers its MBean under this name, where ConnectionPool reads its statistics
    String shortPoolName = poolName.substring(0, poolName.indexOf(":"));
    // The short name is the text before the first colon: "orders:app@jdbc:..." gives "orders". A
    // poolName without a colon makes substring throw.
    DataSource ds;
    switch (vendor) {
      case ServerManager.MINERVA:
        // Connections idle for longer than the clean-up interval are closed
        ds = new JDBCPoolDataSource(poolName, url, user, password, maxSize, gcInterval);
        break;
      case ServerManager.TOMCAT:
        org.apache.tomcat.jdbc.pool.DataSource tomcat = new org.apache.tomcat.jdbc.pool.DataSource();
        tomcat.setName(shortPoolName);
        tomcat.setUrl(url);
        tomcat.setDriverClassName(driver);
        tomcat.setUsername(user);
        tomcat.setPassword(password);
        tomcat.setMaxActive(maxSize);
        // Seconds to milliseconds, e.g. 60 gives 60000.
        tomcat.setTimeBetweenEvictionRunsMillis(gcInterval * 1000);
        if (connectionProperties != null) {
          tomcat.setDbProperties(connectionProperties);
        }
        ds = tomcat;
        break;
      case ServerManager.HIKARI:
        HikariDataSource hikari = new HikariDataSource();
        hikari.setPoolName(shortPoolName);
        hikari.setRegisterMbeans(true);
        hikari.setJdbcUrl(url);
        hikari.setDriverClassName(driver);
        hikari.setUsername(user);
        hikari.setPassword(password);
        hikari.setMaximumPoolSize(maxSize);
        // Without properties, the pool keeps its default data source properties.
        if (connectionProperties != null) {
          hikari.setDataSourceProperties(connectionProperties);
        }
        ds = hikari;
        break;
      // An unknown vendor fails before any pool is created or registered.
      default:
        throw new PersistenceSQLException(new LocalizedMessage("PERS_INVALID_POOL_VENDOR",
            Integer.valueOf(vendor)));
    }
    ConnectionPool pool = new ConnectionPool(poolName, ds, vendor);
    // Registered only after ConnectionPool was built, so a pool whose first connection failed is
    // never listed.
    pools.put(poolName, pool);
    if (CONN.isInfoEnabled()) {
      CONN.info("<<createPool(),return=" + pool);
    }
    return pool;
  }

  /**
   * @return the pool of that name, or null
   */
  public ConnectionPool getPool(String poolName) {
    return pools.get(poolName);
  }

  public Enumeration<String> getPoolNames() {
    // Enumeration over the Hashtable keys.
    return pools.keys();
  }

  public int getPoolCount() {
    return pools.size();
  }

  /**
   * Closes all pools of this server and forgets them.
   */
  @Override
  public void finalize() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>finalize(),serverName=" + serverName);
    }
    // Every pool is closed before the table is cleared, so none is forgotten while open.
    for (ConnectionPool pool : pools.values()) {
      pool.close();
    }
    pools.clear();
  }

  @Override
  public String toString() {
    return "ConnectionPoolServer[" + serverName + ", " + ServerManager.getPoolCodeVendor(vendor) + ", pools="
        + pools.keySet() + "]";
  }
}
