package com.brivelio.ta.validation.constraints;

import com.brivelio.ta.kernel.Money;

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

        // A null Money or a null amount passes; presence is checked elsewhere.
        if (moneyObj != null)
        {
            if (moneyObj.getAmount() != null)
            {
                // longValue() drops the fraction toward zero. With min 0, an amount of -0.5
                // becomes 0 and passes; -1.0 fails.
                if (moneyObj.getAmount().longValue() < min.value())
                {
                    isValid = false;
                }
            }
        
        }

        return isValid;
    }
}
