package com.brivelio.ta.persistence;

import java.io.Serializable;
import java.util.List;

/**
 * The result of a query run with a row count: the objects read and the number of rows the query
 * matched (which need not equal the size of the list).
 */
public class QueryResults<E> implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<E> results;

    private int numberOfRows;

    /**
     * Leaves results null and numberOfRows 0 until the setters run.
     */
    public QueryResults() {}

    public List<E> getResults() {
        return results;
    }

    public void setResults(List<E> results) {
        this.results = results;
    }

    /**
     * May be larger than getResults().size() when the list holds only part of the matched rows.
     */
    public int getNumberOfRows() {
        return numberOfRows;
    }

    public void setNumberOfRows(int numberOfRows) {
        this.numberOfRows = numberOfRows;
    }
}
