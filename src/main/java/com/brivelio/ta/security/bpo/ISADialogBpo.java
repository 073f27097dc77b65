/*
 * Declares the SA dialog operations: update an SA, create an SA, and create an SA limit from two
 * DataTransferObjects. The create calls return a DataTransferObject, and every call can fail with
 * TaException.
 */
package com.brivelio.ta.security.bpo;

import com.brivelio.ta.dto.DataTransferObject;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public abstract interface ISADialogBpo
  extends ISecurityBpo
{
  static final Logger logger = Logger.getLogger(LogUtils.loggerName(ISADialogBpo.class.getName()));

  public abstract void updateSA(DataTransferObject paramDataTransferObject)
    throws TaException;

  public abstract DataTransferObject createSA(DataTransferObject paramDataTransferObject)
    throws TaException;

  public abstract DataTransferObject createSaLimit(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2)
    throws TaException;
}
