/*
 * Declares read queries over groups and their members for the security layer: departments, groups
 * by type or by string, users and supervisors in a group or group profile, nested and parent
 * groups, and membership checks. It also covers member removal and a list-processing step. Lists
 * are raw List types, so this contract does not fix their element types.
 */
package com.brivelio.ta.security.bpo;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.dto.DataTransferObject;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

public abstract interface IGroupsBpo
  extends ISecurityBpo
{
  static final Logger logger = Logger.getLogger(LogUtils.loggerName(IGroupsBpo.class.getName()));

  public abstract List getAllDepartments()
    throws TaException;

  /**
   * Overloaded with getGroups(String) further down; a bare null argument is ambiguous between the
   * two and will not compile without a cast.
   */
  public abstract List getGroups(TaEnum paramTaEnum)
    throws TaException;

  public abstract List getUsersInGroup(DataTransferObject paramDataTransferObject, boolean paramBoolean)
    throws TaException;

  public abstract List getSupersInGroup(DataTransferObject paramDataTransferObject, boolean paramBoolean)
    throws TaException;

  public abstract List getUsersInGroupProfile(DataTransferObject paramDataTransferObject, boolean paramBoolean)
    throws TaException;

  public abstract List getSupersInGroupProfile(DataTransferObject paramDataTransferObject, boolean paramBoolean)
    throws TaException;

  public abstract List getGroupsInGroup(DataTransferObject paramDataTransferObject)
    throws TaException;

  public abstract OSGroup getDefaultGroup(Oid paramOid)
    throws TaException;

  public abstract List getParentGroups(DataTransferObject paramDataTransferObject)
    throws TaException;

  public abstract List getParentGroupsForUser(DataTransferObject paramDataTransferObject)
    throws TaException;

  public abstract List getParentGroupsForSupervisor(DataTransferObject paramDataTransferObject)
    throws TaException;

  /**
   * Takes two DataTransferObjects of the same static type, so swapped arguments still compile;
   * keep the order the implementation expects.
   */
  public abstract boolean isUserMemberOfGroup(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2, boolean paramBoolean)
    throws TaException;

  public abstract List getGroups(String paramString)
    throws TaException;

  public abstract boolean removeGroupMember(DataTransferObject paramDataTransferObject1, DataTransferObject paramDataTransferObject2)
    throws TaException;

  public abstract List processNonParentGroups(List paramList)
    throws TaException;
}
