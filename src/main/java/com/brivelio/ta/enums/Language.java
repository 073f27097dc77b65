package com.brivelio.ta.enums;

import com.brivelio.ta.kernel.TaEnumType;

/**
 * 
 * The Interface Language
 */
public interface Language extends TaEnumType {
	
	/** The domain id. */
	public static final int DOMAIN_ID = 1030;
	
}
