/*
 * Wraps a replaceable JDBC Statement so that try-with-resources can close whichever statement the
 * holder has at the end. setValue only swaps the reference and does not close the statement it
 * replaces.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LogUtils;

import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class StatementHolder implements AutoCloseable {
    
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(StatementHolder.class.getName()));
    
    private Statement value;

    public StatementHolder(Statement value) {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>StatementHolder(Statement value=" + value + ")");
        }
        
        this.value = value;
    }

    public Statement getValue() {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getValue(), return:" + value);
        }
        
        return value;
    }

    public void setValue(Statement value) {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>setValue(Statement value=" + value + ")");
        }
        
        this.value = value;
    }

    @Override
    public void close() throws SQLException {
        // A holder built or reset with null closes nothing. Any SQLException thrown by the
        // statement's own close passes straight to the caller.
        if (value != null) {
            value.close();
        }
    }
}
