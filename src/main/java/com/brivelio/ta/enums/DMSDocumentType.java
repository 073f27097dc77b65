package com.brivelio.ta.enums;

import com.brivelio.ta.kernel.TaEnumType;

/**
 * 
 * The Interface DMS document type (DMSDocument.type).
 */
public interface DMSDocumentType extends TaEnumType {
	
	/** The domain id. */
	public static final int DOMAIN_ID = 1060;
	
}
