package com.brivelio.ta.persistence.resources.sqlbuilder;

import java.util.List;

/**
 * Interface to SQL fragments and parameters.
 */
public interface ISqlFragment {
  
  /**
   * Returns a list of parameter values
   * that should be bound to SQL by PreparedStatement.
   * It's a good practice to treat this list of parameter values
   * as immutable.
   * 
   * @return set of parameter values ready for PreparedStatement.
   */
  List<Object> getParameterValues();

  /**
   * Returns SQL in text format.
   * 
   * @return text of SQL with potential ? marks in it
   */
  String getSql();
}
