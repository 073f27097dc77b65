/*
 * Collects the history entries recorded for one business object, identified by its Oid, and
 * answers auditability questions by delegating to a shared TaBusinessObjectHistory. Entries are
 * appended through addHistoryEntry and read back through getHistoryEntries in insertion order.
 * toString prints the oid and the entry list for logging.
 */
package com.brivelio.ta.history;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BOHistoryEntriesImpl implements TaBOHistoryEntries {

	private static final Logger logger = Logger.getLogger(LogUtils
			.loggerName(BOHistoryEntriesImpl.class.getName()));

	private static final long serialVersionUID = 1L;

	Oid boOid;

	private List<BOHistoryEntry> historyEntries = new ArrayList<BOHistoryEntry>();

	private TaBusinessObjectHistory businessObjectHistory;

	public BOHistoryEntriesImpl(Oid boOid,
			TaBusinessObjectHistory businessObjectHistory) {
		this.boOid = boOid;
		this.businessObjectHistory = businessObjectHistory;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.TaBOHistoryEntries#getOid()
	 */
	@Override
	public Oid getOid() {
		return boOid;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.TaBOHistoryEntries#getClassId()
	 */
	@Override
	public int getClassId() {
		// Derived from the oid, so a null oid passed to the constructor makes this throw a
		// NullPointerException.
		return boOid.getClassId();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.TaBOHistoryEntries#addHistoryEntry(TaBOHistoryEntry)
	 */
	@Override
	public void addHistoryEntry(TaBOHistoryEntry historyEntry) {
		if (logger.isInfoEnabled()) {
			logger.info(">>addHistoryEntry(TaBOHistoryEntry historyEntry = "
					+ historyEntry);
		}
		// The argument must also be a BOHistoryEntry, or this cast throws a ClassCastException and
		// nothing is added.
		historyEntries.add((BOHistoryEntry) historyEntry);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.TaBOHistoryEntries#getHistoryEntries()
	 */
	@Override
	public List<BOHistoryEntry> getHistoryEntries() {
		// The live internal list is returned, so callers see later additions and can change it
		// directly.
		return historyEntries;
	}

	@Override
	public boolean isRelAuditable(int relClassId, String relName) {
		if (logger.isInfoEnabled()) {
			logger.info(">>isRelAuditable(classId=" + relClassId + ",relName="
					+ relName);
		}
		boolean relIsAuditable = false;
		RelAuditableDetails relAuditable;
		relAuditable = businessObjectHistory.isRelAuditable(relClassId,
				relName, false);

		// Auditable when the main BO is marked TRUE, or when some derived BOs have history
		// configured even though the main BO is not.
		if (relAuditable.mainBOAuditable == TaBusinessObjectHistory.RelAuditable.TRUE
				|| relAuditable.getSomeDerivedBosHaveHistoryConfigured()) {
			relIsAuditable = true;
		}

		if (logger.isInfoEnabled()) {
			logger.info("<<isRelAuditable() result = " + relIsAuditable);
		}
		return relIsAuditable;
	}

	@Override
	public boolean isAuditable(int classId) {
		return businessObjectHistory.isAuditable(classId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		final String indent = "    ";

		StringBuilder sb = new StringBuilder("BOHistoryEntriesImpl" + Ta.LS
				+ indent + "boOid[");

		sb.append(boOid);

		sb.append("]" + Ta.LS + indent + "historyEntries[");

		sb.append(historyEntries.toString());

		sb.append("]");

		return sb.toString();
	}
}
