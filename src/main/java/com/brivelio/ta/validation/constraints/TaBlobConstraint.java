/*
 * Accepts every TaBlob value for @Size, null included, and reads nothing from the annotation, so
 * min and max limits declared on TaBlob fields never fail validation.
 */
package com.brivelio.ta.validation.constraints;

import com.brivelio.ta.types.TaBlob;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.Size;

public class TaBlobConstraint implements ConstraintValidator<Size, TaBlob>
{

    @Override
    public void initialize(Size constraintAnnotation) { }

    @Override
    public boolean isValid(TaBlob value, ConstraintValidatorContext context)
    {
        // Stub out size validation on TaBlob fields.
        return true;
    }
}
