/*
 * Collects SQL fragments in append order and joins them into one statement text and one flat
 * parameter list, which getPreparedStatement then prepares and binds on a JDBC connection. The
 * join is done lazily by build and cached behind the built flag. append and clear reset that flag,
 * so the next getSql or getParameterValues rebuilds. Appending another container copies its
 * current SQL and parameters as a single fragment, so later changes to that container are not seen
 * here.
 */
package com.brivelio.ta.persistence.resources.sqlbuilder;

import com.brivelio.ta.persistence.resources.PersistenceUtils;
import com.brivelio.ta.persistence.resources.QueryImpl;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.util.LogUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SqlFragmentContainer implements ISqlFragmentContainer {

   /** Logger */
  private static final Logger logger = Logger.getLogger(LogUtils.loggerName(SqlFragmentContainer.class.getName()));

  private static final String DEFAULT_SEPARATOR = " ";

  // --------------------------------------------------------------------------

  protected List<ISqlFragment> sqlFragments = new ArrayList<ISqlFragment>();

  // --------------------------------------------------------------------------

  protected String aggregatedSql;
  protected List<Object> aggregatedParameterValues = Collections.emptyList();

  private boolean built = false;

  private String separator = DEFAULT_SEPARATOR;

  // --------------------------------------------------------------------------
  // Construction

  public SqlFragmentContainer() {
    this(DEFAULT_SEPARATOR);
  }

  /**
   * A null separator keeps the single-space default; an empty string would join fragments with
   * nothing between them.
   */
  public SqlFragmentContainer(String separator) {
    if (separator != null) {
      this.separator = separator;
    }
  }

  // --------------------------------------------------------------------------

  protected void build() {
    if (!built) {
      StringBuilder aggregatedSql = new StringBuilder();
      List<Object> aggregatedParameterValues = new ArrayList<Object>();

      // bring the fragments together
      boolean first = true;
      // Example: fragments "SELECT * FROM t" and "WHERE a = ? AND b = ?" with [5, "x"] build
      // "SELECT * FROM t WHERE a = ? AND b = ?" and parameters [5, "x"], so parameter order
      // follows fragment order.
      for (ISqlFragment sqlFragment : sqlFragments) {
        // separate fragments
        if (first) {
          first = false;
        }
        else {
         aggregatedSql.append(separator);
        }

        // add the current
        aggregatedSql.append(sqlFragment.getSql());
        aggregatedParameterValues.addAll(sqlFragment.getParameterValues());
      }
      this.aggregatedSql = aggregatedSql.toString();
      this.aggregatedParameterValues = aggregatedParameterValues;

      built = true;
    }
  }

  // --------------------------------------------------------------------------
  // Interface

  @Override
  public String getSql() {
    if (!built) {
      build();
    }
    return aggregatedSql;
  }

  @Override
  public List<Object> getParameterValues() {
    if (!built) {
      build();
    }
    return aggregatedParameterValues;
  }

  @Override
  public PreparedStatement getPreparedStatement(Connection conn)
    throws SQLException {
    if (conn == null)
      throw new IllegalArgumentException("No connection");

    if (logger.isEnabledFor(Level.INFO)) {
      logger.info(">> getPreparedStatement()");
    }
  
    PreparedStatement pStat = conn.prepareStatement(getSql());
    List<Object> parameterValues = getParameterValues();

    int dbType = PersistenceUtils.getDatabaseType(conn);

    // bind the parameter values
    int pIndex = 1;
    // pIndex starts at 1 because JDBC parameter indexes are 1-based, and it increments once per
    // value. The list must therefore hold exactly as many values as the SQL has ? marks.
    for (Object paramValue : parameterValues) {
      // actually here we deal with dates with time and calendar
      if (paramValue instanceof QueryImpl.QueryDate) {
        QueryImpl.QueryDate qDate = (QueryImpl.QueryDate) paramValue;
        // DATE precision binds a java.sql.Date and SECOND binds a Timestamp, each interpreted in
        // the value's own calendar. Any other precision binds a Timestamp in the JVM's default
        // time zone.
        if (qDate.datePrecision == Calendar.DATE) {
          pStat.setDate(pIndex++, new Date(
              qDate.dateTime.getTime().getTime()),
              (qDate.dateTime.getGregorianCalendar()));
        }
        else if (qDate.datePrecision == Calendar.SECOND) {
          pStat.setTimestamp(pIndex++,
           new Timestamp(qDate.dateTime.getTimeInMillis()),
           qDate.dateTime.getGregorianCalendar());
        }
        else {
          pStat.setTimestamp(pIndex++,
              new Timestamp(qDate.dateTime.getTimeInMillis()));
        }
      } else if (paramValue == null && dbType == ServerManager.DATABASE_MS_SQL) {
        // null parameters are bound with an explicit SQL type on MS SQL
        pStat.setNull(pIndex++, Types.NULL);
      } else {
        // Other values, including null on databases other than MS SQL, are left to the driver to
        // map through setObject.
        pStat.setObject(pIndex++, paramValue);
      }      
    }

    if (logger.isEnabledFor(Level.INFO)) {
        logger.info(">> getPreparedStatement(), sql = " + LogUtils.getSqlLog(getSql()));
    }
    
    // The statement is returned open; the caller must close it.
    return pStat;
  }

  @Override
  public SqlFragmentContainer append(ISqlFragmentContainer sqlFragmentContainer) {
    return append(sqlFragmentContainer.getSql(),
        sqlFragmentContainer.getParameterValues().toArray());
  }

  @Override
  public SqlFragmentContainer append(String staticSqlFragment, Object... parameterValues) {
    built = false; // breaks cached values
    sqlFragments.add(new SqlFragment(staticSqlFragment, parameterValues));
    return this;
  }

  @Override
  public List<ISqlFragment> getFragments() {
    // Returns the internal list itself; only append and clear reset the cached build.
    return sqlFragments;
  }

  @Override
  public void clear() {
    sqlFragments.clear();
    aggregatedParameterValues = Collections.emptyList();
    aggregatedSql = null;
    built = false;
  }

  @Override
  public boolean isEmpty() {
    // Blank SQL counts as empty, so a container holding only whitespace fragments reports true.
    return StringUtils.isBlank(getSql());
  }

  @Override
  public String toString() {
    return getSql();
  }

}
