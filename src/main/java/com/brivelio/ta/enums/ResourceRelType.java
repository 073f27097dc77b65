package com.brivelio.ta.enums;

import com.brivelio.ta.kernel.TaEnumType;

/**
 * 
 * The interface Resource relation type.
 */
public interface ResourceRelType extends TaEnumType {
	
	/** The domain id. */
	public static final int DOMAIN_ID = 1024;
	
}
