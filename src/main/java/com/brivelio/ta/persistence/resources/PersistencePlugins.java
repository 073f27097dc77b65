package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**<p>
 * helper to get a singleton instance of the standard statements for persistence.
 * </p>
 *
 */
class PersistencePlugins
{
    /**
     * logger
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(PersistencePlugins.class.getName()));

    /**
     * do not allow instances of this class
     */
    private PersistencePlugins()
    {
        // Throwing here also blocks creation through reflection, not just through normal
        // construction.
        throw new InternalError();
    }

    /**
     * read statement singleton
     */
    private static ReadStatement readStatement = new ReadStatementImpl();
    /** insert statement singleton */
    private static InsertStatement insertStatement = new InsertStatementImpl();
    /** update statement singleton */
    private static UpdateStatement updateStatement = new UpdateStatementImpl();
    /** delete statement singleton */
    private static DeleteStatement deleteStatement = new DeleteStatementImpl();
    /** many to many relation singleton */
    private static RelMMStatement relMMStatement = new RelMMStatementImpl();
    /** 1-x relation singleton */
    private static Rel1XStatement rel1XStatement = new Rel1XStatementImpl();

    /**
     *
     * @return ReadStatement
     */
    public static ReadStatement getReadStatement()
    {
        // The getters add nothing beyond logging; swapping an implementation means changing the
        // matching initialiser.
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getReadStatement(), return:" + readStatement);
        }

        return readStatement;
    }

    /**
     *
     * @return InsertStatement
     */
    public static InsertStatement getInsertStatement()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getInsertStatement(), return:" + insertStatement);
        }

        return insertStatement;
    }

    public static UpdateStatement getUpdateStatement()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getUpdateStatement(), return:" + updateStatement);
        }

        return updateStatement;
    }

    public static DeleteStatement getDeleteStatement()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getDeleteStatement(), return:" + deleteStatement);
        }

        return deleteStatement;
    }

    public static RelMMStatement getRelMMStatement()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getRelMMStatement(), return:" + relMMStatement);
        }

        return relMMStatement;
    }

    /**
     * Get the rel 1x statement singleton.
     *
     * @return rv <code>Rel1XStatement</code>
     */
    public static Rel1XStatement getRel1XStatement()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getRel1XStatement(), return:" + rel1XStatement);
        }

        return rel1XStatement;
    }
}
