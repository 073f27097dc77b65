package com.brivelio.ta.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Number of integer and fraction digits of a percentage attribute, like
 * javax.validation.constraints.Digits. It gives the column width and the scale with which the
 * value is set and read; no validator is bound to it.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PercentageDigits {
    // Digits before the point. For example, integer 3 and fraction 2 allow up to 999.99 at scale
    // 2.
    int integer();

    int fraction();

    String message() default "numeric value out of bounds (<{integer} digits>.<{fraction} digits> expected)";
}
