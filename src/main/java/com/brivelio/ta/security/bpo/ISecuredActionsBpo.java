/*
 * Declares lookups of secured actions: all of them, or those matching a String or a TaEnum.
 */
package com.brivelio.ta.security.bpo;

import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

public abstract interface ISecuredActionsBpo
  extends ISecurityBpo
{
  static final Logger logger = Logger.getLogger(LogUtils.loggerName(ISecuredActionsBpo.class.getName()));

  public abstract void initialise();

  public abstract List getAllSecuredActions()
    throws TaException;

  /**
   * Both overloads return a List rather than one item, so callers must handle zero or several
   * matches.
   */
  public abstract List getSecuredAction(String paramString)
    throws TaException;

  public abstract List getSecuredAction(TaEnum paramTaEnum)
    throws TaException;
}
