package com.brivelio.ta.enums.bo;

/**
 * 
 * The interface Enums enumerations.
 */
public interface ENUMSEnums {
}
