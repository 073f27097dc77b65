/*
 * Marks a field with two optional strings, mappedBy and otherSideEntity, each empty unless set;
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
public @interface OneToOne 
{
	String mappedBy() default "";
	String otherSideEntity() default "";
}
