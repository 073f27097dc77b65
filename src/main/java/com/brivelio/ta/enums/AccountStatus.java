package com.brivelio.ta.enums;

import com.brivelio.ta.kernel.TaEnumType;

/**
 * 
 * The interface Account status.
 */
public interface AccountStatus extends TaEnumType {
	
	/** The domain id. */
	public static final int DOMAIN_ID = 1001;
	
}
