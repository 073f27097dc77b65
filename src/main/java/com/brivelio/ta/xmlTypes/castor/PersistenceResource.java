/*
 * A mutable bean holding one database resource's connection settings. It has JDBC-style fields
 * (URL, driver, user, password) next to a JNDI name, plus pool, retry and lock numbers, an
 * isolation level and a platform. No setter validates a value or relates one field to another, so
 * a JDBC URL and a JNDI name can both be set at once.
 */
package com.brivelio.ta.xmlTypes.castor;

import com.brivelio.ta.xmlTypes.castor.types.DBIsolationLevels;
import com.brivelio.ta.xmlTypes.castor.types.DBPlatform;

/**
 * The database resource of a persistence (Resource element): JDBC or JNDI connection settings.
 * An absent number reads as 0.
 */
public class PersistenceResource {
    private String description;
    private String url;
    private String driver;
    private String user;
    private String password;
    /**
     * An int field cannot hold null, so a reader cannot tell an explicit 0 from a missing value.
     * The same holds for the three int fields below.
     */
    private int connectionPoolSize;
    private int connectionRetryInterval;
    private int lockTimeout;
    private int deadlockRetryNo;
    private String authentication;
    /**
     * These enum-typed fields come from the castor.types package and read null when unset, unlike
     * the int fields.
     */
    private DBIsolationLevels isolationLevel;
    private DBPlatform databasePlatform;
    private String jndiName;

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    /**
     * The accessors use the spellings URL and JNDIName while the fields are lower case. Bean
     * introspection names the properties after the methods ("URL", "JNDIName"), not after the
     * fields.
     */
    public String getURL() { return url; }
    public void setURL(String url) { this.url = url; }

    public String getDriver() { return driver; }
    public void setDriver(String driver) { this.driver = driver; }

    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public int getConnectionPoolSize() { return connectionPoolSize; }
    public void setConnectionPoolSize(int size) { this.connectionPoolSize = size; }

    public int getConnectionRetryInterval() { return connectionRetryInterval; }
    public void setConnectionRetryInterval(int interval) { this.connectionRetryInterval = interval; }

    public int getLockTimeout() { return lockTimeout; }
    public void setLockTimeout(int lockTimeout) { this.lockTimeout = lockTimeout; }

    public int getDeadlockRetryNo() { return deadlockRetryNo; }
    public void setDeadlockRetryNo(int deadlockRetryNo) { this.deadlockRetryNo = deadlockRetryNo; }

    public String getAuthentication() { return authentication; }
    public void setAuthentication(String authentication) { this.authentication = authentication; }

    public DBIsolationLevels getIsolationLevel() { return isolationLevel; }
    public void setIsolationLevel(DBIsolationLevels isolationLevel) { this.isolationLevel = isolationLevel; }

    public DBPlatform getDatabasePlatform() { return databasePlatform; }
    public void setDatabasePlatform(DBPlatform databasePlatform) { this.databasePlatform = databasePlatform; }

    public String getJNDIName() { return jndiName; }
    public void setJNDIName(String jndiName) { this.jndiName = jndiName; }
}
