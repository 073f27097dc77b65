package com.brivelio.ta.bo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *   Provides captions for different elements of the model. Will override the 
 * default capitalisation of names.
 * 
 */

@Target ({ElementType.FIELD, ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Caption 
{
	// Display name
	String displayName() default "";
	//description
	String description() default "";
}
