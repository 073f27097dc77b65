/*
 * Contract for a single history entry of a business object: its oid, class id and partition,
 * update date, updating user, transaction and user operation, plus the attribute,
 * extension-attribute and relationship changes recorded on it.
 */
package com.brivelio.ta.history;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.util.DateTime;

import java.util.List;
import java.util.Map;

public interface TaBOHistoryEntry {

	public Oid getOid();

	public int getClassId();

	public int getPartitionID();


	public void setPartitionID(int partitionID);

 	public DateTime getLastUpdateDate();

 	public String getTransactionID();


 	public Map initExtensionsMap();


	public void setLastUpdateDate(final DateTime lastUpdateDate);

	public void setUpdateBy(final Oid updateByOid);


	void setTransactionID(String transactionID);


	void setUserOperation(String userOperation);


	public void setFarSideRelChange(boolean farSideRelChange);

	public boolean getFarSideRelChange();

	void addAttribute(byte cardinality, String attributeName, Object value);

	public void addAttributes(List<BOHistoryAttribute> boHistoryAttributes);

	void addExtensionAttribute(CommonAttributeInformation attributeInformation, byte cardinality, String attributeName, Object value);


	public BOHistoryRel getRel(String relName) throws InvalidNameHistoryException;

	public void addRel(String relName, RelInformation relInformation, Oid oid, Oid otherOid);


	public void addRel(String relName, RelInformation relInfo);


	/**
	 * This overload takes a RelAuditableDetails, whose main flag and derived business object
	 * counts record why the relationship counts as auditable.
	 */
	public void addRel(String relName, RelInformation relInfo, RelAuditableDetails auditableDetails);


	/**
	 * There are two ways to record a relationship change, a pair of oids or another
	 * TaBOHistoryRel, matching the two addToRel forms on TaBOHistoryRel.
	 */
	public void addToRel(String relName, Oid oid, Oid otherOid);

	public void addToRel(String relName, TaBOHistoryRel taBOHistoryRel);

}
