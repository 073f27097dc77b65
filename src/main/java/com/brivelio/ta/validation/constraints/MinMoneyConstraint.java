/*
 * Checks that a Money amount is not below the long bound of a standard Min annotation. initialize
 * keeps the annotation and isValid reads its value on every call, so initialize must run before
 * isValid.
 */
package com.brivelio.ta.validation.constraints;

import com.brivelio.ta.kernel.Money;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.Min;

public class MinMoneyConstraint implements ConstraintValidator<Min, Money>
{
    private Min min;

    public void initialize(Min minAnnotation)
    {
        this.min = minAnnotation;
    }

    public boolean isValid(Money moneyObj, ConstraintValidatorContext context)
    {
        boolean isValid = true;

        // A null Money, or one whose amount is null, passes unchecked.
        if (moneyObj != null)
        {
            if (moneyObj.getAmount() != null)
            {
                // The full amount, fraction included, is compared. With min 0, an amount of
                // -0.5 fails, as does -1.0.
                if (moneyObj.getAmount().compareTo(BigDecimal.valueOf(min.value())) < 0)
                {
                    isValid = false;
                }
            }
        
        }

        return isValid;
    }
}
