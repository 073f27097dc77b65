package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Logger;

/**<p>
 * A container used to pass information between layers of the persistence framework without using method arguments.</p>
 */
public final class PersistenceThreadContext
{
    /** logger */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(PersistenceThreadContext.class.getName()));

    /**
     * Tracks list of sql statements, collected only
     * while persistence performance warnings are enabled.
     */
    List<String> sqlStatements = Collections.synchronizedList(new ArrayList<String>());

    /**
     * <p>Veto which, when set, disables collection of sql statements for
     * persistence performance warnings.
     * </p>
     */
    private boolean persistencePerformanceWarningVeto = false;

    /**
     * @return value to indicate if persistence performance warnings are vetoed.
     */
    public boolean isPersistencePerformanceWarningVeto()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<isPersistencePerformanceWarningVeto() return value=" + persistencePerformanceWarningVeto);
        }
        return persistencePerformanceWarningVeto;
    }

    /**
     * Sets whether persistence performance warnings are vetoed.
     *
     * @param persistencePerformanceWarningVeto true to veto persistence performance warnings.
     */
    public void setPersistencePerformanceWarningVeto(boolean persistencePerformanceWarningVeto)
    {
        this.persistencePerformanceWarningVeto = persistencePerformanceWarningVeto;
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<setPersistencePerformanceWarningVeto(" + persistencePerformanceWarningVeto + ")");
        }
    }

    /**
     * Stack of persistence method calls.
     */
    Stack persistenceStack = new Stack();

    /**
     * Get the collected sql statements.
     * @return List
     */
    public List<String> getSqlStatements()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getSqlStatements() - return value=");

            for (String sqlStatement : sqlStatements)
            {
                LOGGER.info(LogUtils.getSqlLog(sqlStatement));
            }
        }

        // Returns the live list rather than a copy, so changes made by the caller affect later
        // counts.
        return sqlStatements;
    }

    public void addSqlStatement(String sqlStatement)
    {
        // Statements are recorded only while warnings are enabled, so after a veto the count stops
        // growing but earlier entries remain until cleared.
        if (isPersistencePerformanceWarningEnabled())
        {
            sqlStatements.add(sqlStatement);
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<addSqlStatement(" + LogUtils.getSqlLog(sqlStatement) + ")");
        }
    }

    public int getSizeSqlStatements()
    {
        // The null check only protects against a subclass or package code setting the field to
        // null; the initialiser never leaves it null.
        int sizeSqlStatements = (sqlStatements == null) ? 0 : sqlStatements.size();

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getSizeSqlStatements() - return value=" + sizeSqlStatements);
        }
        return sizeSqlStatements;

    }

    public void addSqlStatements(List<String> sqlStatements)
    {
        if (isPersistencePerformanceWarningEnabled())
        {
            this.sqlStatements.addAll(sqlStatements);
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<addSqlStatements => ");
            // This loop reads the argument, not the field, so it logs every passed statement even
            // when none were recorded.
            for (String sqlStatement : sqlStatements)
            {
                LOGGER.info(LogUtils.getSqlLog(sqlStatement));
            }
        }
    }

    /**
     * Clear the collected sql statements.
     */
    public void clearSqlStatements()
    {
        sqlStatements.clear();

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<clearSqlStatements()");
        }
    }

    /**
     * Performance warnings are enabled when they are enabled in the configuration
     * and not vetoed in this context.
     *
     * @return resultant boolean if we want to do a performance check.
     */
    public boolean isPersistencePerformanceWarningEnabled()
    {
        // The global configuration is checked again on every call, so a configuration change takes
        // effect immediately.
        boolean returnboolean = (IPersistenceConfig.isPerformanceWarningEnabled() && !persistencePerformanceWarningVeto);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<isPersistencePerformanceWarningEnabled() return value=" + returnboolean);
        }
        return returnboolean;
    }

    /**
     * @return the stack
     */
    Stack getPersistenceMethodStack()
    {
        return persistenceStack;
    }
}
