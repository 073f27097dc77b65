package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.persistence.resources.BaseQuery;
import com.brivelio.ta.persistence.resources.UnionQueryIncompatibleException;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;

import java.util.List;

/**
 * A query built from several Query parts joined by UNION ALL; every part returns the same entity
 * type T.
 */
public interface UnionAllQuery<T extends TaBusinessEntity> extends BaseQuery {

    /**
     * Appends the supplied query to the list of queries for the union all.
     * 
     * @param query -
     *            the query to append to the list.
     */
    void addQuery(Query<T> query);

    /**
     * Sets whether the outer query should be DISTINCT or not.
     * 
     * @param outerDistinct
     *            TRUE if the total set of results should be distinct, FALSE
     *            otherwise.
     */
    void setOuterDistinct(boolean outerDistinct);

    /**
     * Returns whether the outer query of the union will be DISTINCT or not.
     * 
     * @return TRUE if the total set of results will be distinct, FALSE
     *         otherwise.
     */
    boolean getOuterDistinct();

    /**
     * Returns the sql for this query.
     * 
     * @param databaseType
     *            - the type of database for which the sql statement should be
     *            constructed.
     * @return the sql to execute.
     */
    @Override
    ISqlFragmentContainer getSql(int databaseType);

    /**
     * Validates if the union mechanism is available when this method is called.
     * If so, will return normally, otherwise, if union is not available, throws
     * an <b>UnionQueryIncompatibleException</b> with a message as to why union
     * are not available.
     * 
     * @throws UnionQueryIncompatibleException
     *             if the union is not able to be supported.
     */
    void validateQuery() throws UnionQueryIncompatibleException;

    /**
     * Returns a list of queries that form the union.
     * 
     * @return a list of queries that form the union.
     */
    List<Query<T>> getQueries();
}
