/*
 * Declares the group edit operations behind a dialog: create, update and delete a group, and
 * create or update a group profile. All of them take their data in a DataTransferObject and fail
 * with TaException.
 */
package com.brivelio.ta.security.bpo;

import com.brivelio.ta.dto.DataTransferObject;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public abstract interface IGroupDialogBpo
  extends ISecurityBpo
{
  static final Logger logger = Logger.getLogger(LogUtils.loggerName(IGroupDialogBpo.class.getName()));

  public abstract void updateGroup(DataTransferObject paramDataTransferObject)
    throws TaException;

  public abstract DataTransferObject createGroup(DataTransferObject paramDataTransferObject)
    throws TaException;

  /**
   * Reports its outcome as a boolean as well as through TaException, so callers must check both.
   */
  public abstract boolean deleteGroup(DataTransferObject paramDataTransferObject)
    throws TaException;

  public abstract DataTransferObject createGroupProfile(DataTransferObject paramDataTransferObject)
    throws TaException;

  public abstract void updateGroupProfile(DataTransferObject paramDataTransferObject)
    throws TaException;
}
