package com.brivelio.ta.validation.constraints;

import com.brivelio.ta.kernel.Money;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.DecimalMin;

/**
 * This class is an @DecimalMin Annotation constraint validator.
 * It ensures that a money object amount must be equal or greater than a pre registered value
 * (strictly greater when the bound is not inclusive).
 * 
 */
public class DecimalMinMoneyConstraint implements
		ConstraintValidator<DecimalMin, Money> {

	DecimalMin decimalMin;

	@Override
	public void initialize(final DecimalMin decimalMinAnnotation) {
		this.decimalMin = decimalMinAnnotation;
	}

	@Override
	public boolean isValid(final Money moneyObj,
			final ConstraintValidatorContext context) {

		boolean isValid = true;
		// A null Money or a null amount counts as valid.
		if (moneyObj != null) {
			if (moneyObj.getAmount() != null) {
				if (this.decimalMin.inclusive()) {
					// Inclusive bound: only an amount strictly less fails, so 5.00 passes against
					// a minimum of "5".
					if ((moneyObj.getAmount().compareTo(
							new BigDecimal(this.decimalMin.value()))) == -1) {
						isValid = false;
					}
				} else {
					// Exclusive bound: an amount equal to the minimum also fails; compareTo
					// ignores scale, so 5.00 equals "5".
					if ((moneyObj.getAmount().compareTo(
							new BigDecimal(this.decimalMin.value()))) == -1
							|| (moneyObj.getAmount().compareTo(
									new BigDecimal(this.decimalMin.value())) == 0)) {
						isValid = false;
					}
				}
			}
		}

		return isValid;

	}

}
