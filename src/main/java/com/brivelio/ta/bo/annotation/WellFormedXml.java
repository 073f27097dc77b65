package com.brivelio.ta.bo.annotation;

import com.brivelio.ta.validation.constraints.WellFormedXmlConstraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The XML held by the attribute must be well formed. Registered for every XML attribute by
 * DefaultBRIVELIOValidator.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = WellFormedXmlConstraint.class)
public @interface WellFormedXml
{
    String message() default "is not well-formed XML";

    // groups and payload must be present on every Bean Validation constraint annotation; without
    // them the constraint is rejected when it is first used.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
