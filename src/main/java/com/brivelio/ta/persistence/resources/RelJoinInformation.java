/*
 * Holds the details of one relationship join in a query: the alias being joined to, the alias
 * given to the related business object, this side's class id and role, and whether the join is a
 * fetch join. All five values are set only in the constructor and have no setters. Each getter
 * logs the value it returns at INFO level.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class RelJoinInformation implements Serializable {

  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(RelJoinInformation.class.getName()));

  private String aliasToJoinTo;

  private String aliasBeingGivenToRelBo;

  private String thisSideRole;

  private int thisSideClassId;

  private boolean isFetchRelJoin;

  public RelJoinInformation(String aAliasToJoinTo, String aAliasBeingGivenToRelBo, int aThisSideClassId, String aThisSideRole) {
    // This shorter form describes a join that is not a fetch join; it passes false to the full
    // constructor.
    this(aAliasToJoinTo, aAliasBeingGivenToRelBo, aThisSideClassId, aThisSideRole, false);
  }

  public RelJoinInformation(String aAliasToJoinTo, String aAliasBeingGivenToRelBo, int aThisSideClassId, String aThisSideRole, boolean isFetchRel) {
    // The guard keeps the message string from being built unless INFO is enabled for this logger.
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info(">>RelJoinInformation(String aliasToJoinTo=" + aAliasToJoinTo + ", String aliasBeingGivenToRelBo=" + aAliasBeingGivenToRelBo + ",int thisSideClassId=" + aThisSideClassId + ", String thisSideRole="
          + aThisSideRole + ")");
    }
    // Values are stored as given, with no trimming, case change or null check, unlike QueryOrder,
    // which upper-cases its names.
    aliasToJoinTo = aAliasToJoinTo;
    aliasBeingGivenToRelBo = aAliasBeingGivenToRelBo;
    thisSideClassId = aThisSideClassId;
    thisSideRole = aThisSideRole;
    isFetchRelJoin = isFetchRel;
  }

  public String getAliasToJoinTo() {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getAliasToJoinTo(), return:" + aliasToJoinTo);
    }
    return aliasToJoinTo;
  }

  public String getAliasBeingGivenToRelBo() {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getAliasBeingGivenToRelBo(), return:" + aliasBeingGivenToRelBo);
    }
    return aliasBeingGivenToRelBo;
  }

  public int getThisSideClassId() {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getThisSideClassId(), return:" + thisSideClassId);
    }
    return thisSideClassId;
  }

  public boolean isFetchRelJoin() {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<isFetchRelJoin(), return:" + isFetchRelJoin);
    }
    return isFetchRelJoin;
  }

  public String getThisSideRole() {
    if (LOGGER.isEnabledFor(Level.INFO)) {
      LOGGER.info("<<getThisSideRole(), return:" + thisSideRole);
    }
    return thisSideRole;
  }

  @Override
  public String toString() {
    // Each value goes on its own tab-indented line, and a null alias or role appears as the text
    // null.
    StringBuffer sb = new StringBuffer("RelJoinInformation: aliasToJoinTo = " + aliasToJoinTo);
    sb.append("\n\taliasBeingGivenToRelBo  = " + aliasBeingGivenToRelBo);
    sb.append("\n\tthisSideClassId = " + thisSideClassId);
    sb.append("\n\tthisSideRole = " + thisSideRole);
    sb.append("\n\tisFetchRelJoin = " + isFetchRelJoin);
    return sb.toString();
  }

}
