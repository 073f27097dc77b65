package com.brivelio.ta.datamove.imp.bomerge;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.datamove.DataMoveObjects;

/**
 * Strategy for matching an import object to an existing stored object by its key attributes.
 * Implementations may throw any checked exception.
 */
public interface BusinessEntitySurrogateFinder {

	/**
	 * Looks for a Surrogate object matching the given import object
	 * 
	 * @param importTransientBO
	 *            transient import obj
	 * @param dataMoveContainer
	 *            Container with Peripherals to determine key attribute(s)
	 * @return result of the surrogate search
	 */
	public FindSurrogateResult findSurrogateKeyMatch(
			BusinessEntity importTransientBO,
			DataMoveObjects dataMoveContainer) throws Exception;

}
