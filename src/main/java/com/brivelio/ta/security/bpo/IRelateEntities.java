/*
 * Declares the operations that relate security entities to each other, adding and removing members
 * named by abbreviations such as Usr, Grp, Sa and Lmt, either singly or from a List. Add and
 * remove calls mostly come in matching pairs. The check methods return a String for a pair of
 * entities, and copyGroupToGroup copies from one group to another. Nearly every parameter is a
 * DataTransferObject, so the compiler cannot tell the entities apart and argument order is the
 * contract.
 */
package com.brivelio.ta.security.bpo;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.dto.DataTransferObject;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

public abstract interface IRelateEntities
  extends ISecurityBpo
{
  static final Logger logger = Logger.getLogger(LogUtils.loggerName(IRelateEntities.class.getName()));

  public abstract void initialise();

  /**
   * The boolean leads here but trails in removeUsrFromGrp; the compiler catches that difference,
   * but not a swap of the two DataTransferObjects.
   */
  public abstract void addUsrToGrp(boolean paramBoolean, DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2)
    throws TaException;

  public abstract void addUsrToGrpProfile(boolean paramBoolean, DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2)
    throws TaException;

  public abstract void addSaToGrp(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2)
    throws TaException;

  /**
   * Takes a List where addSaToGrp takes a single DataTransferObject, and returns void, unlike the
   * other List-taking add methods.
   */
  public abstract void addSaToUsr(DataTransferObject paramDataTransferObject, List paramList)
    throws TaException;

  /**
   * List variants return a boolean while single-entity variants return void, so callers read their
   * outcome from the return value as well as from TaException.
   */
  public abstract boolean addLstToGrp(DataTransferObject paramDataTransferObject, List paramList)
    throws TaException;

  public abstract boolean addLstToGrpProfile(DataTransferObject paramDataTransferObject, List paramList)
    throws TaException;

  public abstract boolean addLstToUsrProfile(DataTransferObject paramDataTransferObject, List paramList)
    throws TaException;

  public abstract void addLmtToSa(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2)
    throws TaException;

  public abstract void addGrpToGrp(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2)
    throws TaException;

  /**
   * Both arguments are Oid, so a swapped pair still compiles; use the same order with
   * removeDefaultGroup.
   */
  public abstract boolean addDefaultGrp(Oid paramOid1, Oid paramOid2)
    throws TaException;

  public abstract boolean removeDefaultGroup(Oid paramOid1, Oid paramOid2)
    throws TaException;

  public abstract void removeUsrFromGrp(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2, boolean paramBoolean)
    throws TaException;

  public abstract void removeUsrFromGrpProfile(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2, boolean paramBoolean)
    throws TaException;

  public abstract boolean removeLstFromGrp(DataTransferObject paramDataTransferObject, List paramList)
    throws TaException;

  public abstract boolean removeLstFromGrpProfile(DataTransferObject paramDataTransferObject, List paramList)
    throws TaException;

  public abstract boolean removeLstFromUsrProfile(DataTransferObject paramDataTransferObject, List paramList)
    throws TaException;

  public abstract boolean removeLimitLstFromUser(DataTransferObject paramDataTransferObject, List paramList)
    throws TaException;

  public abstract boolean addLimitLstToUser(DataTransferObject paramDataTransferObject, List paramList)
    throws TaException;

  public abstract void removeGrpFromGrp(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2)
    throws TaException;

  public abstract void removeLimitFromGrp(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2)
    throws TaException;

  public abstract void removeLmtFromUsr(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2)
    throws TaException;

  /**
   * The check methods return a String rather than a boolean; what that String holds is set by the
   * implementation.
   */
  public abstract String checkGroup(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2)
    throws TaException;

  public abstract String checkUser(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2, boolean paramBoolean)
    throws TaException;

  public abstract String checkLimit(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2)
    throws TaException;

  public abstract void removeLmtFromSa(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2)
    throws TaException;

  /**
   * Two DataTransferObjects plus a boolean; as elsewhere, the object order decides the direction
   * of the copy.
   */
  public abstract void copyGroupToGroup(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2, boolean paramBoolean)
    throws TaException;
}
