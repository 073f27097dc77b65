/*
 * Marks a field and carries one integer, width, which is 10 when left unset; readable at runtime.
 */
package com.brivelio.ta.bo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CopyLive 
{
	int width() default 10;
}
