/*
 * Checks that a Money amount is no greater than the long bound of a standard Max annotation.
 * initialize keeps the annotation and isValid reads its value on every call, so initialize must
 * run before isValid.
 */
package com.brivelio.ta.validation.constraints;

import com.brivelio.ta.kernel.Money;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.Max;

public class MaxMoneyConstraint implements ConstraintValidator<Max, Money>
{
    private Max max;

    public void initialize(Max maxAnnotation)
    {
        this.max = maxAnnotation;
    }

    public boolean isValid(Money moneyObj, ConstraintValidatorContext context)
    {
        boolean isValid = true;

        // A null Money, or one whose amount is null, passes unchecked.
        if (moneyObj != null)
        {
            if (moneyObj.getAmount() != null)
            {
                // The full amount, fraction included, is compared. With max 100, an amount of
                // 100.99 fails; 100.00 passes.
                if (moneyObj.getAmount().compareTo(BigDecimal.valueOf(max.value())) > 0)
                {
                    isValid = false;
                }
            }
        }

        return isValid;
    }
}
