/*
 * Marks a field with two optional strings, otherSideEntity and mappedBy, each empty unless set;
 * kept at runtime and documented.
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
public @interface ManyToMany
{
	String otherSideEntity() default "";
	String mappedBy() default "";
}
