package com.brivelio.ta.bo;

import com.brivelio.ta.persistence.resources.WorkspaceClientImpl;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface TaRel<E extends TaBusinessEntity> extends Rel<E> {

	/**
	 * Returns the rel on the other side of this relationship for the given entity.
	 */
	public TaRel otherSideRel(BusinessEntity otherSide) throws RelException;

    /**
     * The flags control whether the other side is updated too, whether the owner is marked dirty,
     * whether the other side is checked for an existing entry first, and whether the addition is
     * read-only.
     */
    public boolean add(E add, boolean addToOtherSide,
			boolean setDirty, boolean checkIfExistsInOtherSide,
			boolean readOnly) throws RelException;

	/**
	 * Adds the oid of a BusinessEntity to this Association or Composition.
	 *
	 * @param id
	 *            the oid of the to-be-deleted BusinessEntity.
	 * @param compositionDelete
	 *            true if the BO being deleted was a Composition.
	 */
	public void add(Oid id, boolean compositionDelete,
			boolean compositionAddition, boolean isDuringCopy)
			throws RelException;

	/**
	 * Reset this association or composition, by deleting the base association
	 * or composition data.
	 */
	public void reset() throws RelException;

	/**
	 * Reset this association or composition, by deleting the base association
	 * or composition data <b>and current additions to this rel</b>.
	 */
	public void reset(boolean additionsHandled) throws RelException;

	/**
	 * Refresh the internal state of the TaRel so it is aligned with the current
	 * state of the database. This method differs from reset() in that it does
	 * NOT physically delete any data from the database, instead it does the
	 * following...
	 * <ul>
	 * <li>Association - does not do anything</li>
	 * <li>Composition - clears the additions and deletions from the
	 * composition.</li>
	 * </ul>
	 */
	public void postRead() throws RelException;

	/**
	 * Drops pending additions and deletions without touching persistent data.
	 */
	public void clearAdditionsAndDeletions() throws RelException;

	/**
	 * Clears the additions and deletions on behalf of the given workspace
	 * client.
	 *
	 * @see TaRel#clearAdditionsAndDeletions()
	 */
	public void clearAdditionsAndDeletions(WorkspaceClientImpl workspaceClientImpl)
			throws RelException;

	/**
	 * This method returns the size of the Rel without reading the persistent data
	 * from the DBMS.  It will include any 'secondary' additions that have been
	 * cached in the Rel as well as any readily available 'secondary' other side
	 * additions.
	 */
	public int sizeNoRead() throws RelException;

	/**
	 * Pending deletions not yet written to the database.
	 */
	public Set getDeletions();

	/**
	 * Pending additions not yet written to the database.
	 */
	public Set getAdditions();

	/**
	 * Sets whether the next access must reload the rel's persistent data.
	 */
	public void setNeedToRead(boolean needToRead) throws RelException;

	/**
	 * This method returns the owner of this TaRel, the primary entity.  The
	 * "other side" entity is the secondary entity.
	 *
	 * @return the owner.
	 */
	public BusinessEntity getOwnerBoImpl() throws RelException;

	/**
	 * Adds this rel's deleted entities to the supplied map and list, keyed by oid.
	 */
	public void getDeletions(Map<Oid, TaBusinessEntity> deletionsMap, List<TaBusinessEntity> deletions);

	/**
	 * Variant for associations that fills only the map.
	 */
	public void getDeletionsForAssociations(Map<Oid, TaBusinessEntity> deletionsMap);
}
