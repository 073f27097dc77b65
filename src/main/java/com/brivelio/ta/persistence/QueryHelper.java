package com.brivelio.ta.persistence;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.resources.BaseQuery;
import com.brivelio.ta.persistence.resources.LoadCountQueryImpl;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.resources.QueryImpl;
import com.brivelio.ta.persistence.resources.RecordSetQueryImpl;
import com.brivelio.ta.persistence.resources.WithClauseQueryImpl;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Entry point for Query services.
 * 
 */
public final class QueryHelper {

    /** Logger object specific for this class. */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(QueryHelper.class.getName()));

    /** The value used to indicate that there is no maximum number of rows. */
    public static final int NOMAXROWS = -1;

    // Query Methods

    /**
     * @see com.brivelio.ta.persistence.QueryHelper#create(Class, String, boolean)
     * 
     * @param entityClass The class / BO to query.
     * @param alias The alias for the main class id.
     * @return a generified empty query object
     */
    public static <T extends TaBusinessEntity> Query<T> create(Class<T> entityClass, String alias) {
        return create(entityClass, alias, Boolean.FALSE.booleanValue());
    }

    /**
     * Create a brand new Query object for the given class.
     * 
     * @param <T> the business entity class the resulting query will execute for
     * @param entityClass The class / BO to query.
     * @param alias The alias for the main class id.
     * @param overwrite True if the query is to overwrite existing objects.
     * @return a generified empty query object
     */
    public static <T extends TaBusinessEntity> Query<T> create(Class<T> entityClass, String alias,
            boolean overwrite) {
        // The class id is looked up by simple name only. Classes with the same simple name in
        // different packages therefore resolve to the same id.
        int classID =
                Ta.getClassInformationManagerImpl().getClassIDfromName(entityClass.getSimpleName());
        return create(classID, alias, overwrite);
    }

    /**
     * See below.
     * 
     * @param classID The class id to create.
     * @param alias The alias for the classid.
     * @return a generified query object.
     */
    public static <T extends TaBusinessEntity> Query<T> create(int classID, String alias) {
        return create(classID, alias, Boolean.FALSE.booleanValue());
    }

    /**
     * Create a brand new Query object for the given class id.
     * 
     * @param classID The class id to create.
     * @param alias The alias for the classid.
     * @param overwrite True if the query is to overwrite existing objects.
     * @return a generified query object.
     */
    public static <T extends TaBusinessEntity> Query<T> create(int classID, String alias,
            boolean overwrite) {
        QueryImpl<T> query = new QueryImpl<T>(classID, alias);
        // The overwrite flag has to be set before the query is run, because execution reads it
        // from the query.
        query.setOverwriteExistingObjects(overwrite);

        return query;
    }

    /**
     * Create a brand new Query object for the members of a relationship of the given entity.
     * 
     * @param ownerEntity The obj business entity to create for.
     * @param alias The alias for the relationship.
     * @param relAttributeName The relationship attribute name to load for the object id.
     * @return a generified query object.
     */
    public static <T extends TaBusinessEntity> Query<T> create(TaBusinessEntity ownerEntity,
            String alias, String relAttributeName) {
        Query<T> queryForRel = QueryImpl.getQueryForRel(ownerEntity.getOid(), relAttributeName, alias);

        // Queries for relationship members never overwrite objects that are already loaded.
        queryForRel.setOverwriteExistingObjects(Boolean.FALSE);
        return queryForRel;
    }

    /**
     * @see QueryHelper#createWithClause(int, String)
     * @param entityClass
     * @param alias
     * @return a query that will contain a 'with clause'
     */
    public static <T extends TaBusinessEntity> WithClauseQuery<T> createWithClause(Class<T> entityClass,
            String alias) {
        int classID =
                Ta.getClassInformationManagerImpl().getClassIDfromName(entityClass.getSimpleName());
        return createWithClause(classID, alias);

    }

    /**
     * Similar to QueryHelper#create(int, String) but returns a query
     * that will contain the 'with clause'.
     * 
     * @param classID
     * @param alias
     * @return a query that will contain a 'with clause'
     */
    public static <T extends TaBusinessEntity> WithClauseQuery<T> createWithClause(int classID,
            String alias) {
        WithClauseQueryImpl<T> withClauseQuery = new WithClauseQueryImpl<T>(classID, alias);
        // With-clause queries never overwrite objects that are already loaded.
        withClauseQuery.setOverwriteExistingObjects(Boolean.FALSE);
        return withClauseQuery;
    }

    /**
     * This execute is the most generic and allows for the execution of a static query.
     * 
     * @param query The query to execute.
     * @return the list of business entities that were retrieved by the query (or an empty list)
     */
    public static <E extends TaBusinessEntity> List<E> execute(Query<E> query) {
        IPersistence ipers = null;
        int resultCount;
        // The main class id picks the persistence service, so every class in the query must live
        // in that same database.
        int classID = query.getMainClassID();
        try {
            /*
             * We will be using the bo class id to retrieve the persistence services.
             */
            ipers = PersistenceUtils.getPersistenceService(classID);

            List objectList = new ArrayList<E>();

            // Execute query
            resultCount = ipers.query(classID, query, objectList);
            if (logger.isEnabledFor(Level.INFO))
                logger.info("Result count for query is " + resultCount);

            if (query.getCountOnly()) {
                if (logger.isEnabledFor(Level.INFO))
                    logger.info("Query is a count-only query!");
                // A count-only query returns no entities, only a list of nulls whose size equals
                // the count. A count of 3 gives [null, null, null]. Each null is inserted at index
                // i, so any entries already present are shifted right.
                for (int i = 0; i < resultCount; i++) {
                    objectList.add(i, null);
                    if (logger.isEnabledFor(Level.DEBUG))
                        logger.debug("Adding null to count-only list, current index:" + i);
                }
			} else if (query.getReadObjects() == false) {
                List boList = new ArrayList<TaBusinessEntity>();
                if (logger.isEnabledFor(Level.INFO))
                    logger.info("Query is a read objects false, convert oids to BOs using Factory.getObject(oid)");
                // When objects are not read, the list holds Oids. Only the first resultCount
                // entries are turned into entities, in order, through Factory.getObject.
                for (int i = 0; i < resultCount; i++) {
                    Oid oid = (Oid) objectList.get(i);
                    boList.add(Factory.getObject(oid));
                }
                objectList = boList;
            }

            return objectList;
        } catch (PersistenceException e) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while executing query! Rethrowing exception...");
            throw e;
        } catch (BOException e) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while executing query! Rethrowing exception...");
            throw e;
        } catch (TaException pe) {
            String extraInfo = "Error occurred while executing query! Rethrowing exception...";
            Object[] info = {extraInfo, query.toString(), new Integer(classID)};
            throw new PersistenceException(pe, new LocalizedMessage("WS_ERROR_QUERYING_BOS", info));
        }
    }

    /**
     * Executes a union all query.<br>
     * <br>
     * see {@link #execute(Query)}.
     * 
     * @param query The union all query to execute.
     * @return the list of business entities that were retrieved by the query (or an empty list)
     */
    public static <E extends TaBusinessEntity> List<E> execute(UnionAllQuery<E> query) {
        IPersistence ipers = null;
        int resultCount;
        // The main class id picks the persistence service for the whole union, so every part of
        // the union must live in that same database.
        int classID = query.getMainClassID();
        try {
            ipers = PersistenceUtils.getPersistenceService(classID);

            List objectList = new ArrayList<E>();

            // Execute query
            resultCount = ipers.unionAllQuery(classID, query, objectList);
            if (logger.isEnabledFor(Level.INFO))
                logger.info("Result count for query is " + resultCount);

            if (query.getCountOnly()) {
                if (logger.isEnabledFor(Level.INFO))
                    logger.info("Query is a count-only query!");
                // Count-only results become resultCount nulls, so callers use the list size as the
                // count.
                for (int i = 0; i < resultCount; i++) {
                    objectList.add(i, null);
                    if (logger.isEnabledFor(Level.DEBUG))
                        logger.debug("Adding null to count-only list, current index:" + i);
                }
			} else if (query.getReadObjects() == false) {
                List boList = new ArrayList<TaBusinessEntity>();
                if (logger.isEnabledFor(Level.INFO))
                    logger.info("Query is a read objects false, convert oids to BOs using Factory.getObject(oid)");
                // Oid entries are turned into entities in result order. Only the first resultCount
                // entries are converted.
                for (int i = 0; i < resultCount; i++) {
                    Oid oid = (Oid) objectList.get(i);
                    boList.add(Factory.getObject(oid));
                }
                objectList = boList;
            }

            return objectList;
        } catch (PersistenceException e) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while executing query! Rethrowing exception...");
            throw e;
        } catch (BOException e) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while executing query! Rethrowing exception...");
            throw e;
        } catch (TaException pe) {
            String extraInfo = "Error occurred while executing query! Rethrowing exception...";
            Object[] info = {extraInfo, query.toString(), new Integer(classID)};
            throw new PersistenceException(pe, new LocalizedMessage("WS_ERROR_QUERYING_BOS", info));
        }
    }

    /**
     * This will execute the empty check query of the given query.
     * 
     * @param query the query to check
     * @return true if the empty check query returns no rows<br>
     *         false otherwise<br>
     */
    public static boolean executeEmptyCheck(BaseQuery query) {

        // The database type is worked out from the main class id, so the empty-check SQL is built
        // in the dialect of the database that class lives in.
        int dbType =
                com.brivelio.ta.persistence.resources.PersistenceUtils.getDatabaseType(query
                        .getMainClassID());

        String persistenceService =
                Ta.getClassInformationManagerImpl().getPersistenceService(query.getMainClassID());

        // Execute query
        SqlResultSet resultSet = executeQuery(persistenceService, query.getEmptyCheckSql(dbType));

        // True means the check query returned no rows at all. Any row at all gives false.
        return (resultSet.size() == 0);
    }

    /**
     * This query will execute and return a collection of values which include a list of business
     * entities and a row count.
     * 
     * @param query the query to execute
     * @return the query results (object list + row count)
     */
    public static <E extends TaBusinessEntity> QueryResults<E> executeAndCount(Query<E> query) {
        IPersistence ipers = null;
        int resultCount;

        int classID = query.getMainClassID();

        // The query is wrapped so that one call returns both the rows and a row count.
        LoadCountQueryImpl<E> loadCountQuery = new LoadCountQueryImpl<E>(query);

        try {
            /*
             * We will be using the bo class id to retrieve the persistence services.
             */
            ipers = PersistenceUtils.getPersistenceService(classID);

            List objectList = new ArrayList<E>();

            // Execute query
            resultCount = ipers.query(classID, loadCountQuery, objectList);

            QueryResults<E> results = new QueryResults<E>();

			if (query.getReadObjects() == false) {
                List boList = new ArrayList<TaBusinessEntity>();
                if (logger.isEnabledFor(Level.INFO))
                    logger.info("Query is a read objects false, convert oids to BOs using Factory.getObject(oid)");
                // The whole list is converted rather than the first resultCount entries. Here the
                // count is stored separately as the number of rows, so it need not match the list
                // size.
                for (Object obj : objectList) {
                    Oid oid = (Oid) obj;
                    boList.add(Factory.getObject(oid));
                }
                objectList = boList;
            }

            results.setResults(objectList);
            results.setNumberOfRows(resultCount);

            if (logger.isEnabledFor(Level.INFO))
                logger.info("Result count for query is " + resultCount);

            return results;
        } catch (PersistenceException e) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while executing query! Rethrowing exception...");
            throw e;
        } catch (BOException e) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while executing query! Rethrowing exception...");
            throw e;
        } catch (TaException pe) {
            String extraInfo = "Error occurred while executing query! Rethrowing exception...";
            Object[] info = {extraInfo, query.toString(), new Integer(classID)};
            throw new PersistenceException(pe, new LocalizedMessage("WS_ERROR_QUERYING_BOS", info));
        }
    }

    /**
     * Executes a non-select query against the database specified and commits it.
     * 
     * @param persistenceUnitName ID identifier for the database to update.
     * @param sql to execute
     * @return int return code from the sql statement execution
     * @exception PersistenceException if database manager fails
     */
    public static int executeAndCommitUpdate(String persistenceUnitName, String sql) {

        try {
            // Determine which persistence layer we are working with
            IPersistence ipers = PersistenceUtils.getPersistenceService(persistenceUnitName);

            // Run the update
            return ipers.executeAndCommitUpdate(sql);
        } catch (PersistenceException e) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while executing query(" + LogUtils.getSqlLog(sql)
                        + ")!  Rethrowing exception...");
            throw e;
        } catch (TaException pe) {
            String extraInfo =
                    "Error occurred while executing query(" + LogUtils.getSqlLog(sql)
                            + ")! Rethrowing exception...! Rethrowing exception...";
            throw new PersistenceException(pe, new LocalizedMessage("WS_EXECUTEANDCOMMITUPDATE_ERROR",
                    extraInfo));
        }
    }

    /**
     * Executes a raw sql query on the target database, with no maximum number of rows. <br>
     * <br>
     * <b>This may execute queries</b> where some or none of the information will have the SQL
     * escape character processing applied, just be careful!
     * 
     * @param persistenceUnitName the identifier for the database to query
     * @param sqlContainer the SQL to be executed
     * @return SqlResultSet a collection containing the results of the SQL query
     */
    public static SqlResultSet executeQuery(String persistenceUnitName,
            ISqlFragmentContainer sqlContainer) {
        // NOMAXROWS, which is -1, is passed on to mean there is no row limit.
        return executeQuery(persistenceUnitName, sqlContainer, NOMAXROWS);
    }

    /**
     * Executes a raw sql query on the target database. <br>
     * <br>
     * <b>This may execute queries</b> where some or none of the information will have the SQL
     * escape character processing applied, just be careful!
     * 
     * @param persistenceUnitName the identifier for the database to query
     * @param sqlContainer the SQL to be executed
     * @param maxNumberOfRows max number of rows to return
     * @return SqlResultSet a collection containing the results of the SQL query
     * @throws PersistenceException if the query fails
     */
    public static SqlResultSet executeQuery(String persistenceUnitName,
            ISqlFragmentContainer sqlContainer, int maxNumberOfRows) throws PersistenceException {

        // The SQL is logged through LogUtils.getSqlLog, never as the raw container.
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>executeQuery(String persistence=" + persistenceUnitName + ", String sql="
                    + LogUtils.getSqlLog(sqlContainer) + ", int maxRows=" + maxNumberOfRows + ")");

        IPersistence ipers = null;
        SqlResultSet result;
        try {
            // Determine which persistence layer we are working with
            ipers = PersistenceUtils.getPersistenceService(persistenceUnitName);

            // Run the query
            result = ipers.executeQuery(sqlContainer, maxNumberOfRows);

            if (logger.isEnabledFor(Level.INFO))
                logger.info("<<executeQuery(), return:" + result);

        } catch (TaException pe) {
            String extraInfo =
                    "Error occurred while executing query(" + LogUtils.getSqlLog(sqlContainer)
                            + ")! Rethrowing exception...! Rethrowing exception...";
            // Only a TaException is wrapped here. Other runtime exceptions reach the caller
            // unchanged.
            throw new PersistenceException(pe, new LocalizedMessage("WS_EXECUTEQUERY_ERROR",
                    extraInfo));
        }

        return result;
    }

    /**
     * Executes a raw sql string on the target database, with no maximum number of rows. <br>
     * <br>
     * <b>This may execute queries</b> where some or none of the information will have the SQL
     * escape character processing applied, just be careful!
     * 
     * @param persistenceUnitName the identifier for the database to query
     * @param sql the String SQL string to be executed
     * @return SqlResultSet a collection containing the results of the SQL query
     */
    public static SqlResultSet executeQuery(String persistenceUnitName, String sql) {
        // NOMAXROWS, which is -1, is passed on to mean there is no row limit.
        return executeQuery(persistenceUnitName, sql, NOMAXROWS);
    }

    /**
     * Executes a raw sql string on the target database. <br>
     * <br>
     * <b>This may execute queries</b> where some or none of the information will have the SQL
     * escape character processing applied, just be careful!
     * 
     * @param persistenceUnitName the identifier for the database to query
     * @param sql the String SQL string to be executed
     * @param maxNumberOfRows max number of rows to return
     * @return SqlResultSet a collection containing the results of the SQL query
     * @throws PersistenceException if the query fails
     */
    public static SqlResultSet executeQuery(String persistenceUnitName, String sql,
            int maxNumberOfRows) throws PersistenceException {

        // The SQL is logged through LogUtils.getSqlLog, never as the raw string.
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>executeQuery(String persistence=" + persistenceUnitName + ", String sql="
                    + LogUtils.getSqlLog(sql) + ", int maxRows=" + maxNumberOfRows + ")");

        IPersistence ipers = null;
        SqlResultSet result;
        try {
            // Determine which persistence layer we are working with
            ipers = PersistenceUtils.getPersistenceService(persistenceUnitName);

            // Run the query
            result = ipers.executeQuery(sql, maxNumberOfRows);

            if (logger.isEnabledFor(Level.INFO))
                logger.info("<<executeQuery(), return:" + result);

        } catch (TaException pe) {
            String extraInfo =
                    "Error occurred while executing query(" + LogUtils.getSqlLog(sql)
                            + ")! Rethrowing exception...! Rethrowing exception...";
            // Only a TaException is wrapped here. Other runtime exceptions reach the caller
            // unchanged.
            throw new PersistenceException(pe, new LocalizedMessage("WS_EXECUTEQUERY_ERROR",
                    extraInfo));
        }

        return result;
    }

    /**
     * This version of execute will use the generics with the record set query to create the
     * resulting recordset.<br>
     * <br>
     * see {@link #execute(Query)}.
     * 
     * @param <R> the generified type of record set to return from the TA layer
     * @param recordSetQuery The record set query to execute.
     * @return the list of record sets that were retrieved via the query
     */
    public static <R extends RecordSet<? extends TaBusinessEntity>> List<R> executeRecordSet(
            RecordSetQuery<?> recordSetQuery) {
        IPersistence ipers = null;
        int classID = recordSetQuery.getBaseQuery().getMainClassID();
        try {
            /*
             * We will be using the bo class id to retrieve the persistence services.
             */
            ipers = PersistenceUtils.getPersistenceService(classID);

            List<R> objectList = new ArrayList<R>();

            // Execute query
            ipers.query(classID, recordSetQuery, objectList);

            return objectList;

        } catch (PersistenceException e) {

            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while executing query! Rethrowing exception...");
            throw e;

        } catch (BOException e) {

            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while executing query! Rethrowing exception...");
            throw e;

        } catch (TaException pe) {

            String extraInfo = "Error occurred while executing query! Rethrowing exception...";
            Object[] info = {extraInfo, recordSetQuery.getBaseQuery().toString(),
                    new Integer(classID)};
            throw new PersistenceException(pe, new LocalizedMessage("WS_ERROR_QUERYING_BOS", info));
        }
    }

    /**
     * This query will execute and return a collection of values which include a list of record
     * sets and a row count.<br>
     * <br>
     * see {@link #executeRecordSet(RecordSetQuery)}.
     * 
     * @param recordSetQuery the record set query to execute
     * @return the query results (object list + row count)
     */
    public static <R extends RecordSet<? extends TaBusinessEntity>> QueryResults<R> executeRecordSetAndCount(
            RecordSetQuery<?> recordSetQuery) {
        IPersistence ipers = null;
        int classID = recordSetQuery.getBaseQuery().getMainClassID();
        // The query is wrapped so that one call returns both the record sets and a row count.
        LoadCountQueryImpl<?> loadCountQuery = new LoadCountQueryImpl<>(recordSetQuery);
        try {
            /*
             * We will be using the bo class id to retrieve the persistence services.
             */
            ipers = PersistenceUtils.getPersistenceService(classID);

            List<R> objectList = new ArrayList<R>();

            // Execute query
            int resultCount = ipers.query(classID, loadCountQuery, objectList);

            QueryResults<R> results = new QueryResults<R>();
            results.setResults(objectList);
            results.setNumberOfRows(resultCount);

            if (logger.isEnabledFor(Level.INFO))
                logger.info("Result count for query is " + resultCount);

            return results;
        } catch (PersistenceException e) {

            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while executing query! Rethrowing exception...");
            throw e;

        } catch (BOException e) {

            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Error occurred while executing query! Rethrowing exception...");
            throw e;

        } catch (TaException pe) {

            String extraInfo = "Error occurred while executing query! Rethrowing exception...";
            Object[] info = {extraInfo, recordSetQuery.getBaseQuery().toString(),
                    new Integer(classID)};
            throw new PersistenceException(pe, new LocalizedMessage("WS_ERROR_QUERYING_BOS", info));
        }
    }

    /**
     * This method will bridge between the Query interface and the RecordSetQuery to allow the
     * caller to perform retrieval of results from specific sets of data.
     * 
     * @param query the query used to build the record set query
     * @return a new record set query to use for building the specific query
     */
    public static <T extends TaBusinessEntity> RecordSetQuery<T> createRecordSetQuery(
            Query<T> query) {

        RecordSetQueryImpl<T> recordSetQuery = new RecordSetQueryImpl<T>(query);
        // The record set query gets overwrite turned off, whatever the setting on the wrapped
        // query.
        recordSetQuery.setOverwriteExistingObjects(Boolean.FALSE);

        return recordSetQuery;
    }

}
