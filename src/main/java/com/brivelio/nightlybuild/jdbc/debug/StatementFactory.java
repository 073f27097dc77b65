/*
 * Prepares JDBC statements. When debugging is on, each statement is wrapped in a dynamic proxy
 * that records the values bound by index, so toString can show the SQL with those values in place.
 * Every call except the no-argument toString is passed on to the real statement. The proxy only
 * watches set methods and clearParameters to keep its value map current.
 */
package com.brivelio.nightlybuild.jdbc.debug;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Creates prepared statements, optionally wrapped for debugging.
 */
public final class StatementFactory {

    private StatementFactory() {
    }

    /**
     * Prepares the SQL on the connection. Above {@link DebugLevel#OFF} the statement records the
     * values bound with its set methods and its toString() shows the SQL with each '?' replaced
     * by its value.
     */
    public static PreparedStatement getStatement(Connection conn, String sql, DebugLevel level)
            throws SQLException {
        final PreparedStatement statement = conn.prepareStatement(sql);
        // A null level is treated as OFF, so the driver's statement is returned unwrapped.
        if (level == null || level == DebugLevel.OFF) {
            return statement;
        }
        // Keyed by parameter index; binding the same index again replaces the earlier value.
        final Map<Integer, Object> values = new TreeMap<Integer, Object>();
        InvocationHandler handler = (proxy, method, args) -> {
            String name = method.getName();
            // Only the no-argument toString is answered by the proxy itself; it never reaches the
            // driver's statement.
            if (name.equals("toString") && args == null) {
                return bind(sql, values);
            }
            if (name.equals("clearParameters")) {
                values.clear();
            } else if (name.startsWith("set") && args != null && args.length >= 2
                    && args[0] instanceof Integer) {
                // setNull records null whatever its type argument. Other setters store their
                // second argument, for example setString(2, "x") stores "x" under 2.
                values.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
            }
            try {
                return method.invoke(statement, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper, so callers see the driver's SQLException itself.
                throw e.getCause();
            }
        };
        return (PreparedStatement) Proxy.newProxyInstance(StatementFactory.class.getClassLoader(),
                new Class<?>[] { PreparedStatement.class }, handler);
    }

    private static String bind(String sql, Map<Integer, Object> values) {
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (char c : sql.toCharArray()) {
            if (c == '?') {
                index++;
                Object value = values.get(index);
                // The n-th '?' takes the value stored under n. Strings are quoted, and other
                // values and unbound indexes go through String.valueOf. For example, "a=? and b=?"
                // with 1→"x" and 2→5 gives "a='x' and b=5".
                sb.append(value instanceof String ? "'" + value + "'" : String.valueOf(value));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
