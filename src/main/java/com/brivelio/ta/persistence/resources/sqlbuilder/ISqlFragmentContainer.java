package com.brivelio.ta.persistence.resources.sqlbuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Container interface for SQL fragments, able to build
 * a PreparedStatement from the aggregated SQL and parameters.
 */
public interface ISqlFragmentContainer extends ISqlFragment {

  /**
   * Adds a fragment; the parameter values must match the ? marks in that fragment, in order.
   */
  ISqlFragmentContainer append(String staticSqlFragment, Object... parameterValues);
  
  /**
   * Copies the other container's current SQL and parameters as a single fragment.
   */
  ISqlFragmentContainer append(ISqlFragmentContainer sqlFragmentContainer);
  
  PreparedStatement getPreparedStatement(Connection conn) throws SQLException;
  
  List<ISqlFragment> getFragments();
  
  boolean isEmpty();
  
  void clear();

}
