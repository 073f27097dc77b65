/*
 * Holds one piece of SQL text with the parameter values for its ? marks; a null text becomes an
 * empty string and a null parameter array becomes an empty list.
 */
package com.brivelio.ta.persistence.resources.sqlbuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlFragment implements ISqlFragment {
  
  private static final String EMPTY_STRING = "";
  
  protected String staticSql = EMPTY_STRING;
  protected List<Object> parameterValues = Collections.emptyList();
  
  // --------------------------------------------------------------------------
  // Construction

  public SqlFragment(String staticSqlFragment, Object... parameterValues) {
    if (staticSqlFragment != null) {
      this.staticSql = staticSqlFragment;
    }

    if (parameterValues != null) {
      // Arrays.asList wraps the varargs array in a fixed-size list, so add or remove on the
      // returned list throws UnsupportedOperationException.
      this.parameterValues = Arrays.asList(parameterValues);
    }

  }
  
  // --------------------------------------------------------------------------
  // Interface
  
  @Override
  public List<Object> getParameterValues() {
    return parameterValues;
  }

  @Override
  public String getSql() {
    return staticSql.toString();
  }

}
