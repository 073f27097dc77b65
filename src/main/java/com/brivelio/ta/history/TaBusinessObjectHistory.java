package com.brivelio.ta.history;

/**
 * Provides information about which business objects and relationships have
 * history configured.
 */
public interface TaBusinessObjectHistory {

	/**
	 * Method to clear the internal caches of the ta business object history.
	 */
	public void clearIsAuditableCaches();

	/**
	 * Determines whether the given relationship of the class is auditable.
	 *
	 * @param classId
	 * @param relName
	 * @param historyDeepDive
	 * @return the auditable details of the relationship
	 * @throws MisconfiguredRelHistoryException
	 */
	public RelAuditableDetails isRelAuditable(final int classId, final String relName, final boolean historyDeepDive) throws MisconfiguredRelHistoryException;

	/**
	 * Class-level check; relationship-level checks go through isRelAuditable.
	 */
	public boolean isAuditable(final int classId);

	public boolean historyTableExists(final String mainBoTableName, final String historyTableName);

	public boolean historyTableExistsForUnitTest(final String schema, final int classId, final int relId, final String relName);

	public boolean historyTriggerExistsForUnitTest(final String schema, final int classId, final int relId, final String relName, final boolean forInsertTrigger, final boolean forUpdateTrigger);

	/**
	 * TRUE and FALSE are plain outcomes; the other values give the reason a relationship could not
	 * be treated as auditable.
	 */
	public enum RelAuditable {
		TRUE, FALSE, REL_NONTRAVERSABLE, // Rels which are userRef and not in the mmtable or have source traversability set to false at the Modelled BO side
		REL_EXTERNAL, BO_MISCONFIGURED, // i.e. a Business Object History definition has the same name as a attribute in the BO
		MMTABLE_MISCONFIGURED, MMTABLE_OTHERSIDE_MISCONFIGURED

	}
}
