package com.brivelio.ta.enums;

import com.brivelio.ta.kernel.TaEnumType;

/**
 * 
 * The Interface Group type.
 */
public interface GroupType extends TaEnumType {
	
	/** The domain id. */
	public static final int DOMAIN_ID = 1009;
		
}
