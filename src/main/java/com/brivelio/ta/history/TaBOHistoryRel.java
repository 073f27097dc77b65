/*
 * Contract for the recorded changes to one relationship: cardinality, lists of added and deleted
 * oids, and RelAuditableDetails set and read back.
 */
package com.brivelio.ta.history;

import com.brivelio.ta.bo.Oid;

import java.util.List;

public interface TaBOHistoryRel {

	public byte getCardinality();

	public void addToRel(Oid oid, Oid otherOid);


	public void addToRel(TaBOHistoryRel taBOHistoryRel);

	public List<Oid> getAdditions();

	public List<Oid> getDeletions();


	public RelAuditableDetails isAuditable();

	public void setAuditable(RelAuditableDetails auditableDetails);



}
