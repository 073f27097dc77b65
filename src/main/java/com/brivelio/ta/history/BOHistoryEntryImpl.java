/*
 * Records one audited change to a business object identified by an Oid: who made it, when, in
 * which transaction, with which operation code, plus the changed attribute values and relationship
 * changes, both keyed by lower-cased name. Callers fill it through the setters and add methods (a
 * relationship must be created with addRel before addToRel can record against it), then read it
 * back through getAttribute and getRel, which first check the name against the class information
 * for the Oid's class. compareTo orders entries by the numeric prefix of their transaction IDs,
 * then within one transaction by operation codes "I", "U" and "D" and by relationship additions
 * and deletions. When a transaction ID is missing, it falls back to last update date or operation
 * code.
 */
package com.brivelio.ta.history;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntityUtils;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.translation.TaTranslator;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class BOHistoryEntryImpl implements BOHistoryEntry, TaBOHistoryEntry {

  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(BOHistoryEntryImpl.class
    .getName()));

  private static final long serialVersionUID = 1L;

  private Oid boOid;

  /**
   * Stays -1 until setPartitionID is called; the constructor sets the same value again.
   */
  private int partitionID = -1;

  private DateTime lastUpdateDate;

  private Oid updateBy;

  private String transactionID;

  private String userOperation;

  /**
   * Marks an entry that records a relationship change seen from the far side;
   * compareSameTransaction keeps such entries out of the main-object rules and, when both entries
   * carry it, reads only the first rel of each.
   */
  private boolean aFarSideRelChange = false;

  // Attributes for Main BO and Sec BO, extension rows for Main BO

  private Map<String, BOHistoryAttribute> attributes;

  /**
   * Keyed by lower-cased relationship name; getRels returns the values in the order the names were
   * first put.
   */
  private Map<String, BOHistoryRelImpl> rels;

  public BOHistoryEntryImpl(Oid oid) {

    // Insertion-ordered maps make getAttributes and getRels list items in the order they were
    // first added, which fixes which rel getRels().get(0) returns in compareSameTransaction.
    this.attributes = new LinkedHashMap<String, BOHistoryAttribute>();
    this.rels = new LinkedHashMap<String, BOHistoryRelImpl>();

    this.boOid = oid;

    // Set the default Partition ID. Will be updated later
    // if within the audit transaction data set.
    this.partitionID = -1;

  }

  /**
   * Builds and returns the extension map for this entry's Oid without storing it here; any
   * exception from the builder is rethrown as a HistoryException carrying the BO_EXTENSION_ERROR
   * key and the Oid.
   */
  public Map initExtensionsMap() {
    Map extensions = null;
    try {
      extensions = BusinessEntityUtils.createExtensionsMap(this.boOid);
    } catch (Exception e) {
      throw new HistoryException(e, new LocalizedMessage("BO_EXTENSION_ERROR", this.boOid));
    }

    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info("<<initExtensionsMap(), extensions=" + extensions);

    return extensions;
  }

  public String toString() {

    final String NL = com.brivelio.ta.application.Ta.LS;

    final String indent = "    ";
    StringBuilder sb = new StringBuilder("BOHistoryEntryImpl").append(NL).append(indent);
    sb.append("oid[").append(this.boOid);
    sb.append("]").append(NL).append(indent).append("partitionID[").append(this.partitionID);
    sb.append("]").append(NL).append(indent).append("transactionID[").append(this.transactionID);
    sb.append("]").append(NL).append(indent).append("lastUpdateDate[").append(this.lastUpdateDate);
    // The millisecond line is only added when a date exists, since getTimeInMillis needs a
    // non-null date.
    if (this.lastUpdateDate != null)
      sb.append("]").append(NL).append(indent).append("lastUpdateDate(millis)[")
        .append(this.lastUpdateDate.getTimeInMillis());
    sb.append("]").append(NL).append(indent).append("updateBy[").append(this.updateBy);
    sb.append("]").append(NL).append(indent).append("userOperation[").append(this.userOperation);
    sb.append("]").append(NL).append(indent).append("aFarSideRelChange[")
      .append(this.aFarSideRelChange);
    sb.append("]").append(NL).append(indent).append("attributes[").append(this.attributes);
    sb.append("]").append(NL).append(indent).append("rels[").append(this.relsToString()).append("]");

    return sb.toString();

  }

  /**
   * Lists only relationships with at least one addition or deletion, so an entry whose rels are
   * all unchanged prints rels[{}].
   */
  private String relsToString() {
    StringBuilder buff = new StringBuilder();
    buff.append("{");
    Iterator<String> relsKeysIt = this.rels.keySet().iterator();
    while (relsKeysIt.hasNext()) {
      String relName = relsKeysIt.next();
      BOHistoryRelImpl rel = this.rels.get(relName);
      if (rel.hasRelChanged())
        buff.append(relName).append("=").append(rel.toString());
    }
    buff.append("}");
    return buff.toString();
  }

  public final Oid getOid() {
    return this.boOid;
  }

  /**
   * The class id comes from the Oid; getAttribute and getRel use it to find the class information
   * that validates names.
   */
  public int getClassId() {
    return this.boOid.getClassId();
  }

  public int getPartitionID() {
    return this.partitionID;
  }

  public void setPartitionID(int partitionID) {
    this.partitionID = partitionID;

  }

  public final DateTime getLastUpdateDate() {
    return this.lastUpdateDate;
  }

  public final void setLastUpdateDate(DateTime lastUpdateDate) {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>setLastUpdateDate(DateTime lastUpdateDate=" + lastUpdateDate);
    this.lastUpdateDate = lastUpdateDate;
  }

  public final Oid getUpdateBy() {
    return this.updateBy;
  }

  public final void setUpdateBy(Oid updateBy) {
    if (LOGGER.isEnabledFor(Level.INFO))
      LOGGER.info(">>setUpdateBy(Oid updateBy=" + updateBy);
    this.updateBy = updateBy;
  }

  public void setTransactionID(String transactionID) {
    this.transactionID = transactionID;
  }

  public void setUserOperation(String userOperation) {
    this.userOperation = userOperation;
  }

  public void setFarSideRelChange(boolean aFarSideRelChange) {
    this.aFarSideRelChange = aFarSideRelChange;
  }

  public boolean getFarSideRelChange() {
    return this.aFarSideRelChange;
  }

  /**
   * Both IDs present: equal IDs go to compareSameTransaction, otherwise the numeric prefixes
   * before the first "_" are compared, so "1700_a" against "1650_b" gives 1700 vs 1650, a positive
   * result. Without both IDs, dates decide, and operation codes decide on equal or missing dates.
   * Each ID must contain "_" after a numeric prefix, or substring or Long.valueOf throws.
   */
  public int compareTo(BOHistoryEntry obj) {
    if (LOGGER.isInfoEnabled())
      LOGGER.info(">>compareTo(this = " + this.toString() + ", other = " + obj.toString() + ")");

    int result = 0;

    if (this.getTransactionID() != null && obj.getTransactionID() != null) {

      if (obj.getTransactionID().equals(this.transactionID)) {

        result = compareSameTransaction(this, obj);

      } else {

        int indexSep = this.transactionID.indexOf("_");
        long utcTimeStamp = Long.valueOf(this.transactionID.substring(0, indexSep)).longValue();

        int indexOtherSep = obj.getTransactionID().indexOf("_");
        long otherUtcTimeStamp = (Long.valueOf(obj.getTransactionID().substring(0, indexOtherSep)))
          .longValue();

        result = Long.valueOf(utcTimeStamp).compareTo(otherUtcTimeStamp);

        // Different IDs with the same numeric prefix are treated as one transaction for ordering.
        if (result == 0) {
          result = compareSameTransaction(this, obj);
        }

        if (LOGGER.isDebugEnabled())
          LOGGER.debug("Comparing entries where transaction id are " + this.transactionID + " and "
            + obj.getTransactionID() + ", result = " + result);

      }

    } else if (this.lastUpdateDate != null && obj.getLastUpdateDate() != null
      && this.lastUpdateDate.compareTo(obj.getLastUpdateDate()) == 0) {

      // Equal dates but at least one ID missing: the operation code alone decides, as in
      // swapByEntryUserOperation.
      result = swapByEntryUserOperation(obj);

      if (LOGGER.isDebugEnabled())
        LOGGER
          .debug("Comparing entries by type because last update date the same and one or other has no transaction id, result = "
            + result);

    } else if (this.lastUpdateDate != null && obj.getLastUpdateDate() != null) {

      result = this.lastUpdateDate.compareTo(obj.getLastUpdateDate());

      if (LOGGER.isDebugEnabled())
        LOGGER
          .debug("Comparing entries by last update date as one or other has no transaction id, result = "
            + result);

    } else {

      // Reached when either date is null, so only operation codes are compared.
      result = swapByEntryUserOperation(obj);

      if (LOGGER.isDebugEnabled())
        LOGGER
          .debug("Comparing entries by type only as last update date of one is null and one or other has no transaction id, result = "
            + result);

    }

    if (LOGGER.isInfoEnabled())
      LOGGER.info(">>compareTo(this = " + this.toString() + ", other = " + obj.toString()
        + ") result = " + result);

    return result;

  }

  /**
   * Both last update dates must be non-null and both operation codes set. Equal dates go through
   * the rules below in order; the first rule that matches sets the result, and none matching
   * leaves 0. Different dates are ordered by date. A positive result places thisBO after otherBO.
   */
  private static int compareSameTransaction(BOHistoryEntry thisBO, BOHistoryEntry otherBO) {
    if (LOGGER.isInfoEnabled())
      LOGGER.info(">>compareSameTransaction(this = " + thisBO.toString() + ", other = "
        + otherBO.toString() + ")");

    int result = 0;
    if (thisBO.getLastUpdateDate().equals(otherBO.getLastUpdateDate())) {

      if (LOGGER.isDebugEnabled())
        LOGGER.debug("Same last update date and transaction id");

      // The other entry is cast the same way below, so both must implement TaBOHistoryEntry or a
      // ClassCastException follows.
      boolean aFarSideRelChange = ((TaBOHistoryEntry) thisBO).getFarSideRelChange();

      // Two update entries: if this entry deletes a Rel Oid that the other
      // entry adds, this entry is ordered after the other one.
      if (thisBO.getUserOperation().equals("U") && otherBO.getUserOperation().equals("U")
        && !aFarSideRelChange && !((TaBOHistoryEntry) otherBO).getFarSideRelChange()
        && thisBO.getRels().size() > 0 && otherBO.getRels().size() > 0) {
        if (LOGGER.isDebugEnabled())
          LOGGER.debug("Comparing 2 main bo Update entries");
        // Walks this entry's rels, looking up the same name on the other entry. Example: this
        // deletes X from rel "owner" while the other adds X to "owner", giving 1.
        Iterator relIterator = thisBO.getRels().iterator();
        while (relIterator.hasNext()) {
          BOHistoryRel theRel = (BOHistoryRel) relIterator.next();
          // getRel validates the name against the other entry's class and may throw
          // InvalidNameHistoryException.
          BOHistoryRel otherObjRel = otherBO.getRel(theRel.getName());
          if (theRel.hasRelDeletions() && otherObjRel.hasRelAdditions()) {
            // Only the first deletion and the first addition are compared.
            Oid oidRelDeleted = theRel.getDeletions().get(0);
            Oid otherOidRelAddition = otherObjRel.getAdditions().get(0);
            if (oidRelDeleted.equals(otherOidRelAddition)) {
              result = 1;
              if (LOGGER.isDebugEnabled())
                LOGGER
                  .debug("Swapping 2 main bo update entries cause first update entry is removing a Rel Oid that the second entry has added");
              break;
            }
          }
        }
      } else if (thisBO.getUserOperation().equals("U") && otherBO.getUserOperation().equals("I")
        && !aFarSideRelChange && !((TaBOHistoryEntry) otherBO).getFarSideRelChange()) {

        // Update against insert, neither far-side: the update sorts after the insert.
        result = 1;
        if (LOGGER.isDebugEnabled())
          LOGGER.debug("Swapping main bo entries cause first is update and second is an insert");

      } else if (thisBO.getUserOperation().equals("D")
        && (otherBO.getUserOperation().equals("U") || otherBO.getUserOperation().equals("I"))
        && !aFarSideRelChange && !((TaBOHistoryEntry) otherBO).getFarSideRelChange()) {

        // Delete against update or insert, neither far-side: the delete sorts after.
        result = 1;
        if (LOGGER.isDebugEnabled())
          LOGGER
            .debug("Swapping main bo entries cause first is delete and second is either update or insert");

      } else if (aFarSideRelChange && ((TaBOHistoryEntry) otherBO).getFarSideRelChange()) {

        // Both are far-side changes, so each entry must hold at least one rel; only the first is
        // used.
        BOHistoryRel thisFarSideRel = thisBO.getRels().get(0);
        BOHistoryRel otherFarSideRel = otherBO.getRels().get(0);

        // An insert that only adds to a one-to-one rel and an update that only deletes from the
        // same rel: the insert sorts after the update.
        if (thisBO.getUserOperation().equals("I") && otherBO.getUserOperation().equals("U")
          && thisFarSideRel.getCardinality() == RelInformation.ONE_TO_ONE
          && thisFarSideRel.getName().equals(otherFarSideRel.getName())
          && thisFarSideRel.getAdditions().size() > 0
          && thisFarSideRel.getDeletions().size() == 0
          && otherFarSideRel.getAdditions().size() == 0
          && otherFarSideRel.getDeletions().size() > 0) {

          result = 1;
          if (LOGGER.isDebugEnabled())
            LOGGER
              .debug("Swapping entries cause both are for same farside Rel but insert was before update entry");

        } else if (thisBO.getUserOperation().equals("U") && otherBO.getUserOperation().equals("U")
          && (thisFarSideRel.getCardinality() == RelInformation.ONE_TO_ONE || thisFarSideRel.getCardinality() == RelInformation.ONE_TO_MANY)
          && thisFarSideRel.getName().equals(otherFarSideRel.getName())
          && thisFarSideRel.getAdditions().size() == 0
          && thisFarSideRel.getDeletions().size() > 0
          && otherFarSideRel.getAdditions().size() > 0
          && otherFarSideRel.getDeletions().size() == 0
          && thisFarSideRel.getDeletions().get(0)
            .equals(otherFarSideRel.getAdditions().get(0))) {

          // Two updates on the same one-to-one or one-to-many rel, where this one only deletes the
          // Oid that the other only adds: this one sorts after.
          result = 1;
          if (LOGGER.isDebugEnabled())
            LOGGER
              .debug("Swapping update entries cause both are for same farside Rel but update to delete Rel item was before update to update Rel item");

        }

      } else if (thisBO.getUserOperation().equals("I") && otherBO.getUserOperation().equals("U")
        && !aFarSideRelChange && !((TaBOHistoryEntry) otherBO).getFarSideRelChange()) {
        // Mirror of the update-against-insert rule, so the insert sorts first from either side.
        result = -1;
        if (LOGGER.isDebugEnabled())
          LOGGER.debug("Swapping main bo entries cause first is update and second is an insert");
      } else if ((thisBO.getUserOperation().equals("U") || thisBO.getUserOperation().equals("I"))
        && otherBO.getUserOperation().equals("D")
        && !aFarSideRelChange && !((TaBOHistoryEntry) otherBO).getFarSideRelChange()) {
        // The reverse of the delete after update or insert case, so the ordering stays symmetric.
        result = -1;
      }
    } else {
      // Same transaction but different dates: the earlier date sorts first.
      result = thisBO.getLastUpdateDate().compareTo(otherBO.getLastUpdateDate());
      if (LOGGER.isDebugEnabled())
        LOGGER
          .debug("Comparing entries by last update date where transaction id is the same, result = "
            + result);
    }

    if (LOGGER.isInfoEnabled())
      LOGGER.info("<<compareSameTransaction(this = " + thisBO.toString() + ", other = "
        + otherBO.toString() + ") result = " + result);

    return result;
  }

  /**
   * Defaults to -1. Equal codes give 0; this "U" or "D" against other "I" gives 1; this "D"
   * against other "U" or "I" gives 1. Example: this "I", other "D" matches no branch and stays -1.
   * Both operation codes must be set, as equals is called on them.
   */
  private int swapByEntryUserOperation(BOHistoryEntry otherEntry) {
    int result = -1;
    if (otherEntry.getUserOperation().equals(this.getUserOperation())) {
      result = 0;
    } else if (otherEntry.getUserOperation().equals("I")
      && (this.getUserOperation().equals("U") || this.getUserOperation().equals("D"))) {
      if (LOGGER.isDebugEnabled())
        LOGGER
          .debug("Swapping entries cause other entry is an insert and this entry is an update or delete entry");
      result = 1;
    } else if ((otherEntry.getUserOperation().equals("U") || otherEntry.getUserOperation().equals(
      "I"))
      && this.getUserOperation().equals("D")) {
      if (LOGGER.isDebugEnabled())
        LOGGER
          .debug("Swapping entries cause other entry is an update or insert type and this entry is a delete entry");
      result = 1;
    }

    return result;

  }

  // Methods for Storing the Change History

  public void addAttribute(byte type, String attributeName, Object theValue) {

    // The lower-cased key makes lookups case-insensitive, and a later put under the same name in
    // any case replaces the earlier value; the attribute keeps the name as given.
    attributes.put(attributeName.toLowerCase(), new BOHistoryAttributeImpl(type, attributeName,
      theValue));
  }

  /**
   * The parameter shadows the field, so the loop writes into this.attributes.
   */
  public void addAttributes(List<BOHistoryAttribute> attributes) {

    for(BOHistoryAttribute attribute:attributes) {
      this.attributes.put(attribute.getName().toLowerCase(), attribute);
    }
  }

  public void addExtensionAttribute(CommonAttributeInformation extInfo, byte type,
    String attributeName, Object theValue) {

    // Extension attributes share the map with regular ones, so a same-named pair (ignoring case)
    // overwrites each other.
    attributes.put(attributeName.toLowerCase(), new BOHistoryAttributeImpl(extInfo, type,
      attributeName, theValue));
  }

  /**
   * Only ONE_TO_ONE, ONE_TO_MANY and MANY_TO_ONE are recorded here; any other relationship is silently ignored.
   */
  public void addRel(String relName, RelInformation relInfo, Oid oldRelOid, Oid relOid) {
    int card = relInfo.getCardinality();
    if (card == RelInformation.ONE_TO_ONE || card == RelInformation.MANY_TO_ONE || card == RelInformation.ONE_TO_MANY) {
      // Replaces any rel already stored under this name, discarding its recorded additions and
      // deletions.
      this.rels.put(relName.toLowerCase(), new BOHistoryRelImpl(relInfo,
        oldRelOid, relOid));
    }
  }

  public void addRel(String relName, RelInformation relInfo) {
    // An existing rel is kept with its recorded changes; a new one gets the default auditable
    // details.
    if (this.rels.get(relName.toLowerCase()) == null) {
      this.rels.put(relName.toLowerCase(), new BOHistoryRelImpl(relInfo));
    }
  }

  public void addRel(String relName, RelInformation relInfo, RelAuditableDetails isAuditable) {
    TaBOHistoryRel rel = rels.get(relName.toLowerCase());
    if (rel == null) {
      this.rels.put(relName.toLowerCase(), new BOHistoryRelImpl(relInfo,
        isAuditable));
    } else {
      // An existing rel keeps its changes and only its auditable details are replaced.
      rel.setAuditable(isAuditable);
    }
  }

  public void addToRel(String relName, Oid oldRelOid, Oid relOid) {

    TaBOHistoryRel rel = this.rels.get(relName.toLowerCase());

    if (rel == null) {
      Object[] subst = { relName };
      throw new HistoryException(TaTranslator.translate(
        "The Rel with the name {0} has not been created yet", subst));
    }

    // For a MANY_TO_MANY relationship on a delete, the given Oid is recorded as a deletion rather
    // than an addition. This needs userOperation set beforehand.
    if (rel.getCardinality() == RelInformation.MANY_TO_MANY && this.userOperation.equals("D")) {
      // The Oid moves to the old slot so BOHistoryRelImpl records it under deletions and not
      // additions.
      oldRelOid = relOid;
      relOid = null;
    }

    // The rel applies its own rules: null pairs and unchanged pairs are skipped, and one-to-one
    // keeps only the latest change.
    rel.addToRel(oldRelOid, relOid);

  }

  public void addToRel(String relName, TaBOHistoryRel otherRel) {

    TaBOHistoryRel thisRel = this.rels.get(relName.toLowerCase());

    if (thisRel == null) {
      Object[] subst = { relName };
      throw new HistoryException(TaTranslator.translate(
        "The Rel with the name {0} has not been created yet", subst));
    }

    // Appends the other rel's additions and deletions to this one's.
    thisRel.addToRel(otherRel);

  }

  // methods for retreiving the change history

  public String getTransactionID() {
    return this.transactionID;
  }

  public String getUserOperation() {
    return this.userOperation;
  }

  public BOHistoryAttribute getAttribute(String attributeName) throws InvalidNameHistoryException {

    if (LOGGER.isInfoEnabled())
      LOGGER.info(">>getAttribute(String attributeName=" + attributeName + ")");
    BOHistoryAttribute attribute = null;

    // Class information is looked up on each call from the Oid's class id.
    ClassInformationManager cim = Ta.getClassInformationManagerImpl();

    ClassInformation ci = cim.getClassInformation(this.getClassId());
    CommonAttributeInformation attrInfo = ci.getAttributeInformationOrNull(attributeName, true);

    if (attrInfo == null)
      attrInfo = ci.getExtensionInformationOrNull(attributeName, true);

    if (attrInfo != null) {
      // A valid name with nothing recorded returns null, unlike an unknown name, which throws.
      attribute = this.attributes.get(attributeName.toLowerCase());
      if (LOGGER.isInfoEnabled())
        LOGGER.info("<<getAttribute(String attributeName=" + attributeName + ") result = "
          + attribute);
      return attribute;
    } else {
      LOGGER.error("Invalid Attribute Name: " + attributeName);
      Object[] subst = { attributeName };
      throw new InvalidNameHistoryException(TaTranslator.translate("Invalid Attribute Name: {0}",
        subst));
    }
  }

  public BOHistoryRel getRel(String relName) throws InvalidNameHistoryException {

    if (LOGGER.isInfoEnabled())
      LOGGER.info(">>getRel(String relName=" + relName + ")");
    BOHistoryRel rel = null;
    ClassInformationManager cim = Ta.getClassInformationManagerImpl();

    ClassInformation ci = cim.getClassInformation(this.getClassId());
    RelInformation relInfo = ci.getRelInformationOrNull(relName, true);

    if (relInfo != null) {
      // As with attributes, a valid but unrecorded rel name returns null instead of throwing.
      rel = this.rels.get(relName.toLowerCase());
      if (LOGGER.isInfoEnabled())
        LOGGER.info("<<getRel(String relName=" + relName + ") result = " + rel);
      return rel;
    } else {
      LOGGER.error("Invalid Rel Name: " + relName);
      Object[] subst = { relName };
      throw new InvalidNameHistoryException(TaTranslator.translate("Invalid Rel Name: {0}", subst));
    }

  }

  public List<BOHistoryAttribute> getAttributes() {

    // A new list is built on each call, so adding or removing items in it does not change this
    // entry's map.
    return new ArrayList<BOHistoryAttribute>(this.attributes.values());

  }

  public List<BOHistoryRel> getRels() {
    return new ArrayList<BOHistoryRel>(this.rels.values());
  }
}
