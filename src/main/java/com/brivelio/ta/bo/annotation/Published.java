package com.brivelio.ta.bo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that the interface should be published by the code generator
 */


@Target ({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Published
{
}
