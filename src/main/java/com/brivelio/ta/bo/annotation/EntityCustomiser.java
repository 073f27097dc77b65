/*
 * Marks a type and names a BusinessEntity subclass through entity(), which has no default and so
 * must be given.
 */
package com.brivelio.ta.bo.annotation;

import com.brivelio.ta.bo.BusinessEntity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EntityCustomiser 
{
	public abstract Class<? extends BusinessEntity > entity(); 
}
