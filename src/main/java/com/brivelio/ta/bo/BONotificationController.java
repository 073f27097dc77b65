/*
 * Declares operations to record modified business objects, from a persistence mapper or an entity
 * with path names, notify listeners and report whether notification is active.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.persistence.resources.PersistenceMapperImpl;

import java.util.List;

public interface BONotificationController {

	public void notifyAllBOListeners();

	public void addBOsModifiedInWorkSpace(
			PersistenceMapperImpl mModelMapper);

	public void addObjectsModified(TaBusinessEntity boImpl, List<String> vPathNames);

	public boolean isBoNotificationActive();
}
