package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.TaBusinessEntity;

/**
 * Used to perform common rel manipulations
 */

public final class RelHelper
{
	/**
	 * 
	 * @param be the entity
	 * @param relName the rel name
	 * @return the size of the rel, ignoring partition
	 */
	public static int sizeIgnorePartition(BusinessEntity be, String relName)
	{
		// Forcing a read makes the size reflect stored data. Passing false to size ignores
		// partitioning.
		Rel ref = RelRef.create(be, relName);
		ref.setNeedToRead(true);
		return ref.size(false);
	}
	
	/**
	 * 
	 * @param be the entity
	 * @param relName the rel name
	 * @return true if the rel is empty
	 */
	public static boolean isEmptyIgnorePartition(BusinessEntity be, String relName)
	{
		Rel ref = RelRef.create(be, relName);
		ref.setNeedToRead(true);
		return ref.isEmpty(false);
	}

	/**
	 * 
	 * @param be the entity
	 * @param relName the rel name
	 * @param indexInRel the corresponding index of the rel set
	 * @return a business entity ignoring partition
	 */
	public static <E extends TaBusinessEntity> E getIgnorePartition(BusinessEntity be, String relName,int indexInRel)
	{
		Rel ref = RelRef.create(be, relName);
		ref.setNeedToRead(true);
		// The cast is unchecked. A wrong E is only detected at the caller's use site.
		return (E) ref.get(indexInRel, false);
	}
}
