package com.brivelio.ta.persistence.resources.sqlbuilder;

import com.brivelio.ta.persistence.resources.sqlbuilder.impl.SimpleSql;

/**
 * Helper class to create SQL builders.
 */
public class SqlBuilder {
  
  /**
   * Creates an instance of SQL builder with the first fragment.
   * 
   * @param staticSqlFragment a fragment of SQL in text format
   * @param parameterValues a list of parameters for that fragment (must match the ?s in the static SQL)
   * @return a new instance
   */
  public static SimpleSql createGeneric(String staticSqlFragment, Object... parameterValues) {
    // The returned builder starts with this fragment; more can be appended.
    return new SimpleSql(staticSqlFragment, parameterValues);
  }
  
  /**
   * Creates an instance of SQL builder ready for appending.
   */
  public static SimpleSql createGeneric() {
    return new SimpleSql();
  }
  
}
