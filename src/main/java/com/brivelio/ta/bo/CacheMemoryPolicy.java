/*
 * Memory policy that applies only to entities already marked deleted.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.kernel.TaException;

public class CacheMemoryPolicy implements IMemoryPolicy {
	public CacheMemoryPolicy() { 
	}

	public boolean applyMemoryPolicy(TaBusinessEntity boe) throws TaException {
		return boe.isDeleted();
	}
}
