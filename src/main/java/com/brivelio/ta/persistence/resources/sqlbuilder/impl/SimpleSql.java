/*
 * Wraps a SqlFragmentContainer and forwards every query, append and clear call to it, so the SQL
 * text and its ordered parameter values live in that one inner object. The append methods return
 * this wrapper rather than the inner container, so a chain of appends keeps adding to the same
 * SimpleSql.
 */
package com.brivelio.ta.persistence.resources.sqlbuilder.impl;

import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragment;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.SqlFragmentContainer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Simple implementation of {@link ISqlFragmentContainer}.
 */
public class SimpleSql implements ISqlFragmentContainer {
    /**
     * Holds all of the state and is protected so subclasses can reach the same container.
     */
    protected SqlFragmentContainer sqlFragmentContainer;

    public SimpleSql() {
        sqlFragmentContainer = new SqlFragmentContainer();
    }

    /**
     * Stores the given container itself, so appends through this wrapper also change that
     * container and anything else holding it.
     */
    public SimpleSql(SqlFragmentContainer sqlFragmentContainer) {
        this.sqlFragmentContainer = sqlFragmentContainer;
    }

    /**
     * Starts with one fragment of text and its parameter values, as if append were called once on
     * an empty container.
     */
    public SimpleSql(String sql, Object... parameterValues) {
        sqlFragmentContainer = new SqlFragmentContainer();
        sqlFragmentContainer.append(sql, parameterValues);
    }

    @Override
    public List<Object> getParameterValues() {
        return sqlFragmentContainer.getParameterValues();
    }

    @Override
    public String getSql() {
        return sqlFragmentContainer.getSql();
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection conn) throws SQLException {
        return sqlFragmentContainer.getPreparedStatement(conn);
    }

    @Override
    public ISqlFragmentContainer append(ISqlFragmentContainer sqlFragmentContainer) {
        // The field is qualified because the parameter has the same name and would otherwise
        // shadow it.
        this.sqlFragmentContainer.append(sqlFragmentContainer);
        return this;
    }

    @Override
    public ISqlFragmentContainer append(String staticSqlFragment, Object... parameterValues) {
        sqlFragmentContainer.append(staticSqlFragment, parameterValues);
        return this;
    }

    @Override
    public List<ISqlFragment> getFragments() {
        return sqlFragmentContainer.getFragments();
    }

    @Override
    public void clear() {
        sqlFragmentContainer.clear();
    }

    @Override
    public boolean isEmpty() {
        return sqlFragmentContainer.isEmpty();
    }

    @Override
    public String toString() {
        // Shows only the SQL text, and the parameter values are left out.
        return getSql();
    }
}
