/*
 * Base contract for the security process objects, adding initialise() and shared constants,
 * including space-padded SQL fragments for building query text.
 */
package com.brivelio.ta.security.bpo;

import com.brivelio.ta.security.IComponentBase;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public abstract interface ISecurityBpo
  extends IComponentBase
{
  static final Logger logger = Logger.getLogger(LogUtils.loggerName(ISecurityBpo.class.getName()));
  public static final long DEPARTMENT = 32288003L;
  public static final long SERVICING_COMPANY = 32288010L;
  static final String EQUALS = " = ";
  /**
   * Opens a parenthesis without closing it, so the caller must append the closing one after the
   * column.
   */
  static final String LOWER = "LOWER(";
  static final String AND = " AND ";
  static final String OR = " OR ";
  static final String IS_NULL = " IS NULL";
  static final String LIKE = " LIKE ";
  static final String SELECT_COUNT_TOSUSER = "SELECT COUNT(I) FROM TOSUSER WHERE ";

  public abstract void initialise();
}
