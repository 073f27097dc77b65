// Stand-in for the JBoss Minerva pool (not on Maven Central), written from the calls in
// persistence/resources/sql (pool vendor 5) and persistence/resources/PersistenceUtils.
package org.jboss.minerva.jdbc;

import java.sql.Statement;

/** A statement of a pooled connection (also a PreparedStatement or CallableStatement when made as one). */
public interface StatementInPool extends Statement {
    /** Marks the statement's connection as used now. */
    void setLastUsed();
}
