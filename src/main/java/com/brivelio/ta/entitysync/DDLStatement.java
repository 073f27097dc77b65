/*
 * Holds one piece of DDL text with the persistence name it runs against, the database type it was
 * generated for, and whether it is view DDL. execute passes non-comment text to QueryHelper as a
 * committed update.
 */
package com.brivelio.ta.entitysync;

import com.brivelio.ta.persistence.QueryHelper;

public class DDLStatement {

    private final String statement;
    private final String persistence;
    private final int    database;
    private final boolean viewDDL;

    /**
     * viewDDL defaults to false, which is the form DB2EntitySync uses for table, index and
     * sequence DDL.
     */
    public DDLStatement(String statement, String persistence, int database) {
        this.statement = statement;
        this.persistence = persistence;
        this.database = database;
        this.viewDDL = false;
    }

    public DDLStatement(String statement, String persistence, int database, boolean viewDDL) {
        this.statement = statement;
        this.persistence = persistence;
        this.database = database;
        this.viewDDL = viewDDL;
    }

    public String getStatement() {
        return statement;
    }

    public String getPersistence() {
        return persistence;
    }

    public int getDatabase() {
        return database;
    }

    /**
     * Leading whitespace is ignored, so "  -- note" counts as a comment.
     */
    public boolean isComment() {
        return statement.trim().startsWith("--");
    }

    public boolean isViewDDL() {
        return viewDDL;
    }

    public void execute() {
        // Comment statements can sit in a list with real DDL but are never sent to the database.
        if (!isComment()) {
            QueryHelper.executeAndCommitUpdate(persistence, statement);
        }
    }

    @Override
    public String toString() {
        return "DDLStatement{" +
                "statement='" + statement + '\'' +
                ", persistence='" + persistence + '\'' +
                ", database=" + database +
                '}';
    }
}
