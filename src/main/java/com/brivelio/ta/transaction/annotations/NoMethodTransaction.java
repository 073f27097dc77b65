/*
 * Declares a method annotation with no values, kept at run time so reflection can find it on a
 * method.
 */
package com.brivelio.ta.transaction.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NoMethodTransaction {

}
