/*
 * Records usage statistics for one database connection: its creation and close timestamps, how
 * many callable and prepared statements it produced, and per-statement execution counts and
 * timings. Each recording method looks up or lazily creates a StatementStats entry keyed by the
 * statement's hash code, then appends a timing or bumps a counter. The aggregate getters walk
 * every entry and sum one kind of count. The recording methods and getters are all declared
 * synchronized on the instance, and toString composes those getters into a multi-line report. A
 * close time of zero stands for a connection that is still open.
 */
package com.brivelio.ta.persistence.resources.sql;

import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Collects usage statistics for a single connection, keyed per statement.
 */
public final class ConnectionStats implements Serializable {

  // --------------------------------------------------
  // ----------------------- FIELDS -------------------
  // --------------------------------------------------

  /** The logger for this class. */
  private static final Logger LOGGER = Logger.getLogger(LogUtils
      .loggerName(ConnectionStats.class.getName()));

  /** Per-statement statistics, keyed by the statement's hash code. */
  private Map statementMap = new HashMap();

  /** The callableStmts. */
  private int callableStmts = 0;

  /** The preparedStmts. */
  private int preparedStmts = 0;

  /** The creationTime. */
  private long creationTime = 0L;

  /** The closeTime. */
  private long closeTime = 0L;

  /** The poolName. */
  private String poolName;

  // --------------------------------------------------
  // ------------------- CONSTRUCTORS -----------------
  // --------------------------------------------------

  /**
   * @param creationTime
   * @param poolName
   */
  ConnectionStats(long creationTime, String poolName) {
    // Guarding each debug call with isDebugEnabled skips building the concatenated message when
    // debug logging is off; the same pattern repeats throughout the class.
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(">>ConnectionStats(long creationTime=" + creationTime + ", String poolName="
          + poolName + ")");
    }

    // The creation time is taken as given in milliseconds rather than read from the clock, so
    // getOpenTime measures from whatever instant the caller supplied; a null poolName is later
    // reported as not pooled.
    this.creationTime = creationTime;
    this.poolName = poolName;
  }

  // --------------------------------------------------
  // ---------------------- MANAGERS ------------------
  // --------------------------------------------------

  /**
   * @param closeTime
   */
  synchronized void close(long closeTime) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(">>close(long closeTime=" + closeTime + ")");
    }
    // Zero is the marker for an open connection in getCloseTime, getOpenTime and toString, so
    // calling close with 0 leaves the stats looking open; a later call overwrites an earlier close
    // time.
    this.closeTime = closeTime;
  }

  /**
   * @return the close time, or null if the connection has not been closed
   */
  synchronized DateTime getCloseTime() {
    // Zero means close has not been called, so null is returned rather than a date at the epoch.
    if (closeTime == 0L) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("<<getCloseTime(),return = null");
      }
      return null;
    }
    DateTime nDate = new DateTime(new Date(closeTime));
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<<getCloseTime(),return =" + nDate);
    }
    return nDate;
  }

  /**
   * @return DateTime
   */
  synchronized DateTime getCreationTime() {
    // A new DateTime is built on every call from the stored millisecond value.
    DateTime nDate = new DateTime(new Date(creationTime));
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<<getCreationTime(),return =" + nDate);
    }
    return nDate;
  }

  /**
   * @return the open time or, if available, the total time that a connection was open
   */
  synchronized long getOpenTime() {
    // While open, the duration runs up to the current clock, so repeated calls grow; for example a
    // connection created at 1000 and queried when the clock reads 2500 reports 1500 ms.
    if (closeTime == 0L) {
      long diffTime = System.currentTimeMillis() - creationTime;
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("<<getOpenTime(),return =" + diffTime);
      }
      return diffTime;
    }
    // Once closed the value is fixed: created at 1000 and closed at 4500 gives 3500 ms.
    long diffTime = closeTime - creationTime;
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<<getOpenTime(),return =" + diffTime);
    }
    return diffTime;
  }

  synchronized void incrementCallableStatementsCreated() {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(">>incrementCallableStatementsCreated()");
    }
    // This counter is kept apart from statementMap, which only gains entries when a statement
    // records batch or execution activity, so creating a statement alone adds no map entry.
    callableStmts++;
  }

  /**
   * @return int
   */
  synchronized int getCallableStatementsCreated() {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<<getCallableStatementsCreated(),return=" + callableStmts);
    }
    return callableStmts;
  }

  synchronized void incrementPreparedStatementsCreated() {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(">>incrementPreparedStatementsCreated()");
    }
    // Like the callable counter, this is a plain running total with no link to any statementMap
    // entry.
    preparedStmts++;
  }

  /**
   * getPreparedStatementsCreated.
   * 
   * @return int
   */
  synchronized int getPreparedStatementsCreated() {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<<getPreparedStatementsCreated(),return =" + preparedStmts);
    }
    return preparedStmts;
  }

  /**
   * @return int
   */
  synchronized int getTotalStatementObjectsCreated() {
    // The map size counts distinct hash-code keys, so this reports statements that recorded at
    // least one batch or execution event; statements that were created but never used are not
    // counted.
    int totalStObj = statementMap.size();
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<<getTotalStatementObjectsCreated(),return =" + totalStObj);
    }
    return totalStObj;
  }

  /**
   * @return int
   */
  synchronized int getTotalSQLStatementsExecuted() {
    int total = 0;
    for (Iterator it = statementMap.values().iterator(); it.hasNext();) {
      StatementStats ss = (StatementStats) it.next();
      // Per entry, this adds the number of addBatch calls plus the execute, query and update
      // timings recorded; executeBatch timings are not added. For example an entry with 3 batched
      // additions, 1 execute and 2 queries contributes 6.
      total += (ss.batchCount + ss.getExecuteCount() + ss.getQueryCount() + ss.getUpdateCount());
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<<getTotalSQLStatementsExecuted(),return =" + total);
    }
    return total;
  }

  /**
   * getTotalBatchStatementsExecuted.
   * 
   * @return int
   */
  synchronized int getTotalBatchStatementsExecuted() {
    int total = 0;
    for (Iterator it = statementMap.values().iterator(); it.hasNext();) {
      StatementStats ss = (StatementStats) it.next();
      // Reads batchCount, the number of statements added to batches, not the number of
      // executeBatch timings held in executeBatchTimes.
      total += ss.batchCount;
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<<getTotalBatchStatementsExecuted(),return=" + total);
    }
    return total;
  }

  /**
   * @return int
   */
  synchronized int getTotalQueryStatementsExecuted() {
    int total = 0;
    for (Iterator it = statementMap.values().iterator(); it.hasNext();) {
      StatementStats ss = (StatementStats) it.next();
      total += (ss.getQueryCount());
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<<getTotalQueryStatementsExecuted(),return =" + total);
    }
    return total;
  }

  /**
   * @return int
   */
  synchronized int getTotalUpdateStatementsExecuted() {
    int total = 0;
    for (Iterator it = statementMap.values().iterator(); it.hasNext();) {
      StatementStats ss = (StatementStats) it.next();
      total += (ss.getUpdateCount());
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<<getTotalUpdateStatementsExecuted(),return =" + total);
    }
    return total;
  }

  /**
   * getTotalExecuteStatementsExecuted.
   * 
   * @return int
   */
  synchronized int getTotalExecuteStatementsExecuted() {
    int total = 0;
    for (Iterator it = statementMap.values().iterator(); it.hasNext();) {
      StatementStats ss = (StatementStats) it.next();
      total += (ss.getExecuteCount());
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<<getTotalExecuteStatementsExecuted(),return =" + total);
    }
    return total;
  }

  /**
   * Builds a human-readable report: pool and timing lines first, then the per-statement block,
   * then the callable and prepared counters, with the statement block and each counter line
   * omitted when its count is zero.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("\nPool : ");
    sb.append(poolName == null ? "not pooled" : poolName);

    sb.append("\nConnection creation time: ");
    sb.append(getCreationTime());
    // Tests the raw field rather than checking getCloseTime for null; both rely on zero meaning
    // still open.
    if (closeTime != 0) {
      sb.append("\nConnection close time: ");
      sb.append(getCloseTime());
    } else {
      sb.append("\nConnection is open");
    }

    sb.append("\nConnection was/has been open for: ");
    sb.append(getOpenTime());
    sb.append("ms");

    // Skips the whole statement block when no statement has recorded activity; the loop below
    // prints a dashed rule before each entry and one more after the last.
    if (getTotalStatementObjectsCreated() > 0) {
      sb.append("\n\nStatements objects created: ");
      sb.append(getTotalStatementObjectsCreated());
      sb.append("\nSQL statements executed: ");
      sb.append(getTotalSQLStatementsExecuted());
      sb.append("\n");

      for (Iterator it = statementMap.values().iterator(); it.hasNext();) {
        sb
            .append("\n\t-------------------------------------------------");
        StatementStats ss = (StatementStats) it.next();
        sb.append(ss.toString());
        sb.append("\n");
      }
      if (statementMap.size() > 0) {
        sb
            .append("\n\t-------------------------------------------------");
      }
    }
    // Callable and prepared counts come from the separate counters, so they can appear even when
    // the statement block was skipped.
    if (getCallableStatementsCreated() > 0) {
      sb.append("\n\nCallableStatements objects created: ");
      sb.append(getCallableStatementsCreated());
    }
    if (getPreparedStatementsCreated() > 0) {
      sb.append("\n\nPreparedStatements objects created: ");
      sb.append(getPreparedStatementsCreated());
    }

    return sb.toString();
  }

  /**
   * @param stmt Statement
   */
  synchronized void incrementAddBatchCount(Statement stmt) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(">>incrementAddBatchCount(Statement stmt=" + stmt + ")");
    }
    // Statements are keyed by their hash code, so two statements with equal hash codes share one
    // StatementStats entry.
    Integer key = Integer.valueOf(stmt.hashCode());
    // The entry is created on first use, so the lookup that follows always finds a value; every
    // recording method below uses the same create-then-get pattern.
    if (!statementMap.containsKey(key)) {
      StatementStats ss = new StatementStats();
      statementMap.put(key, ss);
    }
    StatementStats ss = (StatementStats) statementMap.get(key);
    ss.incrementAddBatchCount();
  }

  /**
   * @param stmt Statement
   * @param executionTime
   */
  synchronized void addExecuteBatchTime(Statement stmt, long executionTime) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(">>addExecuteBatchTime(Statement stmt=" + stmt
          + ", long executionTime=" + executionTime + ")");
    }
    // Records one executeBatch timing; the count of batched statements is kept separately through
    // incrementAddBatchCount.
    Integer key = Integer.valueOf(stmt.hashCode());
    if (!statementMap.containsKey(key)) {
      StatementStats ss = new StatementStats();
      statementMap.put(key, ss);
    }
    StatementStats ss = (StatementStats) statementMap.get(key);
    ss.updateExecuteBatchCount(executionTime);
  }

  /**
   * @param stmt Statement
   * @param executionTime
   */
  synchronized void incrementExecuteCount(Statement stmt, long executionTime) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(">>incrementExecuteCount(Statement stmt=" + stmt
          + ", long executionTime=" + executionTime + ")");
    }
    // A plain execute call is timed into its own list, separate from queries and updates, and is
    // counted by getTotalExecuteStatementsExecuted.
    Integer key = Integer.valueOf(stmt.hashCode());
    if (!statementMap.containsKey(key)) {
      StatementStats ss = new StatementStats();
      statementMap.put(key, ss);
    }
    StatementStats ss = (StatementStats) statementMap.get(key);
    ss.updateExecuteCount(executionTime);
  }

  /**
   * @param stmt Statement
   * @param executionTime
   */
  synchronized void incrementQueryCount(Statement stmt, long executionTime) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(">>incrementQueryCount(Statement stmt=" + stmt
          + ", long executionTime=" + executionTime + ")");
    }
    Integer key = Integer.valueOf(stmt.hashCode());
    if (!statementMap.containsKey(key)) {
      StatementStats ss = new StatementStats();
      statementMap.put(key, ss);
    }
    StatementStats ss = (StatementStats) statementMap.get(key);
    ss.updateQueryCount(executionTime);
  }

  /**
   * incrementUpdateCount.
   * 
   * @param stmt Statement
   * @param executionTime
   */
  synchronized void incrementUpdateCount(Statement stmt, long executionTime) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(">>incrementUpdateCount(Statement stmt=" + stmt
          + ", long executionTime=" + executionTime + ")");
    }

    Integer key = Integer.valueOf(stmt.hashCode());
    if (!statementMap.containsKey(key)) {
      StatementStats ss = new StatementStats();
      statementMap.put(key, ss);
    }
    StatementStats ss = (StatementStats) statementMap.get(key);
    ss.updateUpdateCount(executionTime);
  }

  /**
   * Execution counts and times recorded for a single statement.
   */
  private class StatementStats implements Serializable {
    
    /**
     * Counts addBatch calls for this statement; unlike the timing lists it is a plain counter and
     * starts at zero rather than null.
     */
    private int batchCount = 0;

    /**
     * Each list holds one Long duration per call of its kind and stays null until the first such
     * call, so null means that kind never happened and its count reads as zero.
     */
    private List queryTimes;
    private List updateTimes;
    private List executeTimes;
    private List executeBatchTimes;

    StatementStats() {
    }

    /**
     * @return int
     */
    int getQueryCount() {
      // The null check stands in for an empty list, since the list is only allocated by
      // updateQueryCount.
      if (queryTimes == null) {
        // store variable not initialized yet
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("<<getQueryCount(),return=0");
        }
        return 0;
      }
      int queryCount = queryTimes.size();
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("<<getQueryCount,return=" + queryCount);
      }
      return queryCount;
    }

    /**
     * @return int
     */
    int getUpdateCount() {
      if (updateTimes == null) {
        // store variable not initialized yet
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("<<getQueryCount,return=0");
        }
        return 0;
      }
      int updtCount = updateTimes.size();
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("<<getQueryCount,return=" + updtCount);
      }
      return updtCount;
    }

    /**
     * @return int
     */
    int getExecuteBatchCount() {
      // Only toString uses this count; the outer totals rely on batchCount instead.
      if (executeBatchTimes == null) {
        // store variable not initialized yet
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("<<getTotalUpdateStatementsExecuted(),return =0");
        }
        return 0;
      }
      int batchUpdtsNo = executeBatchTimes.size();
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("<<getTotalUpdateStatementsExecuted(),return ="
            + batchUpdtsNo);
      }
      return batchUpdtsNo;
    }

    /**
     * @return int
     */
    int getExecuteCount() {
      if (executeTimes == null) {
        // store variable not initialized yet
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("<<getExecuteCount(),return =0");
        }
        return 0;
      }
      int ddlStNo = executeTimes.size();
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("<<getExecuteCount(),return =" + ddlStNo);
      }
      return ddlStNo;
    }

    /**
     * Emits one section per list that has been allocated, in the fixed order queries, updates,
     * batch updates, executes, each with its count and the comma-separated durations in
     * milliseconds.
     */
    @Override
    public String toString() {
      StringBuffer sb = new StringBuffer();
      // Becomes true once any section has been written, so the plus-sign divider is printed
      // between sections but never before the first.
      boolean separator = false;
      if (queryTimes != null) {
        separator = true;
        sb.append("\n\t\tQueries: ");
        int size = getQueryCount();
        sb.append(size);
        sb.append("\n\t\tTime to perform each query: ");
        for (int i = 0; i < size; i++) {
          sb.append((Long) queryTimes.get(i));
          sb.append("ms");
          // The comma is left off after the last value; with timings 5 and 7 the line reads 5ms,
          // 7ms.
          if (i < size - 1) {
            sb.append(", ");
          }
        }
      }
      if (updateTimes != null) {
        if (separator) {
          sb
              .append("\n\t\t+++++++++++++++++++++++++++++++++++++++++++++");
        }
        separator = true;
        sb.append("\n\t\tUpdates: ");
        int size = getUpdateCount();
        sb.append(size);
        sb.append("\n\t\tTime to perform each update: ");
        for (int i = 0; i < size; i++) {
          sb.append((Long) updateTimes.get(i));
          sb.append("ms");
          if (i < size - 1) {
            sb.append(", ");
          }
        }
      }
      if (executeBatchTimes != null) {
        if (separator) {
          sb
              .append("\n\t\t+++++++++++++++++++++++++++++++++++++++++++++");
        }
        separator = true;
        sb.append("\n\t\tBatch Updates: ");
        int size = getExecuteBatchCount();
        sb.append(size);
        sb.append("\n\t\tTotal update statements executed in batch: ");
        // The batch section requires executeBatchTimes to be non-null, so statements counted in
        // batchCount are not shown when no batch was ever executed.
        sb.append(batchCount);
        sb.append("\n\t\tTime to perform each batch update: ");
        for (int i = 0; i < size; i++) {
          sb.append((Long) executeBatchTimes.get(i));
          sb.append("ms");
          if (i < size - 1) {
            sb.append(", ");
          }
        }
      }
      if (executeTimes != null) {
        if (separator) {
          sb
              .append("\n\t\t+++++++++++++++++++++++++++++++++++++++++++++");
        }
        separator = true;
        sb.append("\n\t\tExecutes: ");
        int size = getExecuteCount();
        sb.append(size);
        sb.append("\n\t\tTime to perform each execute: ");
        for (int i = 0; i < size; i++) {
          sb.append(((Long) executeTimes.get(i)));
          sb.append("ms");
          if (i < size - 1) {
            sb.append(", ");
          }
        }
      }
      return sb.toString();
    }

    /**
     * Called once per addBatch on the statement; nothing resets it after a batch runs, so it
     * accumulates across batches.
     */
    void incrementAddBatchCount() {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(">>incrementAddBatchCount()");
      }
      this.batchCount++;
    }

    void updateUpdateCount(long executionTime) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(">>updateUpdateCount(long executionTime="
            + executionTime + ")");
      }
      // The list is allocated on first use, which keeps unused kinds null; toString relies on this
      // to omit their sections.
      if (this.updateTimes == null) {
        this.updateTimes = new ArrayList();
      }
      this.updateTimes.add(Long.valueOf(executionTime));
    }

    void updateQueryCount(long executionTime) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(">>updateQueryCount(long executionTime="
            + executionTime + ")");
      }
      if (this.queryTimes == null) {
        this.queryTimes = new ArrayList();
      }
      this.queryTimes.add(Long.valueOf(executionTime));
    }

    void updateExecuteCount(long executionTime) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(">>updateExecuteCount(long executionTime="
            + executionTime + ")");
      }
      if (this.executeTimes == null) {
        this.executeTimes = new ArrayList();
      }
      this.executeTimes.add(Long.valueOf(executionTime));
    }

    /**
     * Appends one entry per executeBatch call regardless of how many statements the batch held.
     */
    void updateExecuteBatchCount(long executionTime) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(">>updateExecuteBatchCount(long executionTime="
            + executionTime + ")");
      }
      if (this.executeBatchTimes == null) {
        this.executeBatchTimes = new ArrayList();
      }
      this.executeBatchTimes.add(Long.valueOf(executionTime));
    }
  }
}
