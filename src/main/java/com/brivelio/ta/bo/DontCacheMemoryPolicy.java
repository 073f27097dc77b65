package com.brivelio.ta.bo;

import com.brivelio.ta.kernel.TaException;

/**
 * Memory policy that applies to every BO instance.
 */
public class DontCacheMemoryPolicy implements IMemoryPolicy {
	public DontCacheMemoryPolicy() { 
	}
	
	/**
	 * Always applies, whatever the instance's state.
	 */
	public boolean applyMemoryPolicy(TaBusinessEntity currBoInstance) throws TaException {
	    return true;	    
	}
}
