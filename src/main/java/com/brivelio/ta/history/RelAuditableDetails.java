package com.brivelio.ta.history;

/**
 * Holds the inputs for deciding whether a relationship is auditable: the main object's status plus
 * counts over its derived objects.
 */
public class RelAuditableDetails {
	/*
	 * Effectively the relationship can be auditable under the following
	 * conditions: -
	 * 
	 * 1. The main Business Object relationship via reference is marked as auditable
	 */
	TaBusinessObjectHistory.RelAuditable mainBOAuditable;
	// and either
	// 1. No derived classes and no derived found through reference has history
	// enabled.
	// 2. All derived Business Objects are marked as auditable
	int numberDerivedBos = 0;
	/**
	 * Must not exceed numberDerivedBos, or the "all derived" check below can never be true.
	 */
	int totalDerivedBosWithHistoryConfigured = 0;

	/**
	 * Defaults the main status to TRUE, so a bare instance counts as auditable until told
	 * otherwise.
	 */
	public RelAuditableDetails() {
		mainBOAuditable = TaBusinessObjectHistory.RelAuditable.TRUE;
	}


	public RelAuditableDetails(final TaBusinessObjectHistory.RelAuditable relMainBOAuditable) {
		mainBOAuditable = relMainBOAuditable;
	}


	@Override
	public String toString() {
		final StringBuffer buff = new StringBuffer();
		buff.append("[mainBOAuditable=").append(mainBOAuditable).append(",numberDerivedBos=").append(numberDerivedBos).append(",totalDerivedBosWithHistoryConfigured=").append(
				totalDerivedBosWithHistoryConfigured).append("]");

		return buff.toString();
	}


	public TaBusinessObjectHistory.RelAuditable getMainBOAuditable() {
		return mainBOAuditable;
	}


	/**
	 * True when both counts are zero, e.g. 0 == 0 with no derived objects, matching the "no
	 * derived classes" case above.
	 */
	public boolean getAllDerivedBosHaveHistoryConfigured() {
		return (numberDerivedBos == totalDerivedBosWithHistoryConfigured);
	}

	protected void setNumberDerivedBos(final int numberDerivedBos) {
		this.numberDerivedBos = numberDerivedBos;
	}


	/**
	 * Never true when the configured count is zero, so it is false for an instance with no derived
	 * objects.
	 */
	public boolean getSomeDerivedBosHaveHistoryConfigured() {
		return (totalDerivedBosWithHistoryConfigured > 0);
	}

	protected void setTotalDerivedBosWithHistoryConfigured(final int totalDerivedBosWithHistoryConfigured) {
		this.totalDerivedBosWithHistoryConfigured = totalDerivedBosWithHistoryConfigured;
	}

}
