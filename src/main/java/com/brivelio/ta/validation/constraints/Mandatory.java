package com.brivelio.ta.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The annotated attribute must be set. With checkDefaultValue (the default) the default value of
 * its type (e.g. 0, an empty string) counts as not set either. Validated by MandatoryConstraint.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = MandatoryConstraint.class)
public @interface Mandatory {
    String message() default "must be set";

    // Bean Validation requires the groups and payload members on every constraint annotation.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    // When false, a value equal to its type's default counts as set.
    boolean checkDefaultValue() default true;
}
