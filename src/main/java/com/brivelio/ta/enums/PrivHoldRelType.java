package com.brivelio.ta.enums;

import com.brivelio.ta.kernel.TaEnumType;

/**
 * 
 * The interface Privilege holder relation type.
 */
public interface PrivHoldRelType extends TaEnumType {
	
	/** The domain id. */
	public static final int DOMAIN_ID = 1025;
	
}
