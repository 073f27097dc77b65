/*
 * Records which Oids were added to and removed from one relationship of a history entry, together
 * with its relationship metadata and audit flag. addToRel(old, new) turns a pair into a deletion
 * and an addition, skipping all-null and unchanged pairs and keeping only the latest pair for
 * one-to-one. The list overload appends another rel's lists unchanged. The has methods are derived
 * from the list sizes.
 */
package com.brivelio.ta.history;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.classinformation.RelInformation;

import java.util.ArrayList;
import java.util.List;

public class BOHistoryRelImpl implements BOHistoryRel, TaBOHistoryRel {

  RelInformation relInfo;

  /**
   * Set to TRUE by the two constructors that take no auditable details.
   */
  RelAuditableDetails isAuditable;

  List<Oid> additions;

  List<Oid> deletions;

  public BOHistoryRelImpl(RelInformation relInfo, RelAuditableDetails isAuditable) {
    this.additions = new ArrayList<Oid>();
    this.deletions = new ArrayList<Oid>();
    this.relInfo = relInfo;
    this.isAuditable = isAuditable;
  }

  public BOHistoryRelImpl(RelInformation relInfo) {
    this.additions = new ArrayList<Oid>();
    this.deletions = new ArrayList<Oid>();
    this.relInfo = relInfo;
    this.isAuditable = new RelAuditableDetails(TaBusinessObjectHistory.RelAuditable.TRUE);
  }

  public BOHistoryRelImpl(RelInformation relInfo, Oid oldRelOid, Oid relOid) {
    this.additions = new ArrayList<Oid>();
    this.deletions = new ArrayList<Oid>();
    this.relInfo = relInfo;
    this.isAuditable = new RelAuditableDetails(TaBusinessObjectHistory.RelAuditable.TRUE);
    // The first pair goes through the same rules as later addToRel calls.
    addToRel(oldRelOid, relOid);
  }
  
  public RelAuditableDetails isAuditable() {
    return this.isAuditable;
  }
  
  public void setAuditable(RelAuditableDetails isAuditable) {
    this.isAuditable = isAuditable;
  }
  
  public String toString() {

    final String NL = Ta.LS;

    final String indent = "    ";
    StringBuilder sb = new StringBuilder(NL).append(indent).append(indent);

    sb.append("cardinality[").append(this.relInfo.getCardinalityAsString()).append("]");
    sb.append(NL).append(indent).append(indent).append("isAuditable[").append(this.isAuditable)
      .append("]");
    sb.append(NL).append(indent).append(indent).append("additions[").append(this.additions)
      .append("]");
    sb.append(NL).append(indent).append(indent).append("deletions[").append(this.deletions)
      .append("]");

    return sb.toString();

  }

  public byte getCardinality() {
    return this.relInfo.getCardinality();
  }

  /**
   * Example for one-to-many: (A,B) then (B,C) yields additions [B,C] and deletions [A,B]; for
   * one-to-one the same calls yield additions [C] and deletions [B].
   */
  public void addToRel(Oid oldRelOid, Oid relOid) {

    // nothing to record when both Oids are null
    if (oldRelOid == null && relOid == null) {
      return;
    }

    // for ONE_TO_ONE only the latest change is kept
    if (relInfo.getCardinality() == RelInformation.ONE_TO_ONE) {
      // The reset happens before the equal-Oid check, so an unchanged pair on one-to-one still
      // clears earlier recorded changes.
      additions.clear();
      deletions.clear();
    }

    // if both are not null, and they are the same - no point adding them
    if (relOid != null && oldRelOid != null && relOid.equals(oldRelOid)) {
      return;
    }

    if (relOid != null) {
      this.additions.add(relOid);
    }

    if (oldRelOid != null) {
      this.deletions.add(oldRelOid);
    }

  }

  /**
   * Appends without merging or the ONE_TO_ONE reset, so duplicates may appear.
   */
  public void addToRel(TaBOHistoryRel rel) {

    this.additions.addAll(rel.getAdditions());
    this.deletions.addAll(rel.getDeletions());

  }

  public String getName() {
    return relInfo.getName();
  }

  public RelInformation getRelInformation() {
    return relInfo;
  }

  /**
   * Returns the live list, so changes made by callers reach this rel; the list overload of
   * addToRel copies the elements present at that moment.
   */
  public List<Oid> getAdditions() {
    return additions;
  }

  public List<Oid> getDeletions() {
    return deletions;
  }

  public boolean hasRelChanged() {
    return (this.additions.size() > 0 || this.deletions.size() > 0);
  }

  public boolean hasRelAdditions() {
    return this.additions.size() > 0;
  }

  public boolean hasRelDeletions() {
    return this.deletions.size() > 0;
  }
}
