package com.brivelio.ta.xmlTypes.castor;

/**
 * XML form of a currency: an enum of the currency domain.
 */
public class CurrencyEnum extends AnyEnum {
}
