package com.brivelio.ta.validation.annotations;

import com.brivelio.ta.validation.constraints.DateTimeConstraintValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The date must lie between DateTime's low and high dates. Registered for every date attribute by
 * DefaultBRIVELIOValidator; the validator appends the violated bound to the message.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = DateTimeConstraintValidator.class)
public @interface ValidDateTime {
    // Ends with a colon because the validator appends the violated bound after it.
    String message() default "is not a valid date:";

    // Bean Validation requires the groups and payload members on every constraint annotation.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
