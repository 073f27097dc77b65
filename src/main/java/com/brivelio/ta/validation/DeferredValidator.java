/*
 * Marker subtype of BaseValidator; it declares nothing beyond validate().
 */
package com.brivelio.ta.validation;

public interface DeferredValidator extends BaseValidator
{
}
