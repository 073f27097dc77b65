/*
 * Marks a class or interface; it takes no values and stays readable by reflection at runtime.
 */
package com.brivelio.ta.bo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface UseDeprecatedNamingStrategy 
{
}
