/*
 * Marks a field; it takes no values, stays readable by reflection at runtime and appears in
 * generated Javadoc.
 */
package com.brivelio.ta.bo.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target ({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Transient
{
}
