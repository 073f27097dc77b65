/*
 * Declares the user edit operations behind a dialog: create, update and delete a user, create or
 * update a user profile, and check a user. All of them take a DataTransferObject and fail with
 * TaException.
 */
package com.brivelio.ta.security.bpo;

import com.brivelio.ta.dto.DataTransferObject;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public abstract interface IUserDialogBpo
  extends ISecurityBpo
{
  static final Logger logger = Logger.getLogger(LogUtils.loggerName(IUserDialogBpo.class.getName()));

  public abstract void updateUser(DataTransferObject paramDataTransferObject)
    throws TaException;

  public abstract void updateUserProfile(DataTransferObject paramDataTransferObject)
    throws TaException;

  public abstract DataTransferObject createUser(DataTransferObject paramDataTransferObject)
    throws TaException;

  public abstract DataTransferObject createUserProfile(DataTransferObject paramDataTransferObject)
    throws TaException;

  public abstract boolean deleteUser(DataTransferObject paramDataTransferObject)
    throws TaException;

  /**
   * Returns a String, not a boolean; IRelateEntities has a three-argument checkUser with the same
   * return type.
   */
  public abstract String checkUser(DataTransferObject paramDataTransferObject)
    throws TaException;
}
