package com.brivelio.ta.kernel;

import com.brivelio.ta.enums.CurrencyType;

/**
 * For objects whose money amounts all use one currency.
 */
public interface ObjectWithUniformCurrency {

	/**
	 * The enum - must be non-null (use zero amounts if you don't know the real currency)
	 * This is used to for post validation
	 * 
	 * @return
	 */
	TaEnum<CurrencyType> getUniformCurrency();

}
