package com.brivelio.ta.bo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * specify a table of values that this lookup 
 * class is retrieved from
 * 
 */

@Target ({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Table
{
    // Required table name; no default is given.
    String value();
}
