/*
 * Contract for one business object's history entries, keyed by oid and class id, with auditability
 * queries per class and relationship.
 */
package com.brivelio.ta.history;

import com.brivelio.ta.bo.Oid;

import java.util.List;

public interface TaBOHistoryEntries {

	public Oid getOid();

	public int getClassId();

	public List<BOHistoryEntry> getHistoryEntries();

	public void addHistoryEntry(TaBOHistoryEntry historyEntry);

	public boolean isRelAuditable(final int classId, final String relName);

	public boolean isAuditable(final int classId);

}
