/*
 * Declares user lookups: all users, or users matched by a name or an ID string, each returning a
 * List rather than a single user.
 */
package com.brivelio.ta.security.bpo;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

public abstract interface IUsersBpo
  extends ISecurityBpo
{
  static final Logger logger = Logger.getLogger(LogUtils.loggerName(IUsersBpo.class.getName()));

  public abstract List getAllUsers()
    throws TaException;

  public abstract List getUserByName(String paramString)
    throws TaException;

  public abstract List getUserByID(String paramString)
    throws TaException;
}
