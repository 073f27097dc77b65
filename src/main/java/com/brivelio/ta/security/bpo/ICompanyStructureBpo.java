/*
 * Declares the company-structure lookups of the security layer: list companies, then the groups
 * and users for an entity passed in a DataTransferObject. Each lookup reports failure as a
 * TaException.
 */
package com.brivelio.ta.security.bpo;

import com.brivelio.ta.dto.DataTransferObject;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

public abstract interface ICompanyStructureBpo
  extends ISecurityBpo
{
  static final Logger logger = Logger.getLogger(LogUtils.loggerName(ICompanyStructureBpo.class.getName()));

  public abstract void initialise();

  public abstract List getCompanies()
    throws TaException;

  public abstract List getGroups(DataTransferObject paramDataTransferObject)
    throws TaException;

  public abstract List getUsers(DataTransferObject paramDataTransferObject, boolean paramBoolean)
    throws TaException;
}
