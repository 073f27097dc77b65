package com.brivelio.ta.enums;

import com.brivelio.ta.kernel.TaEnumType;

/**
 * 
 * The Interface CurrencyType.
 */
public interface CurrencyType extends TaEnumType {
	
	/** The domain id. */
	public static final int DOMAIN_ID = 1050;
	
}
