// Stand-in for the JBoss Minerva pool (not on Maven Central), written from the calls in
// persistence/resources/sql (pool vendor 5) and persistence/resources/PersistenceUtils.
package org.jboss.minerva.jdbc;

import java.sql.Connection;

/** A connection handed out by JDBCPoolDataSource; close() gives it back to the pool. */
public interface ConnectionInPool extends Connection {
    /** Marks the connection as used now, so the pool does not take it for idle. */
    void setLastUsed();

    /** The driver's connection inside. */
    Connection getUnderlyingConnection();
}
