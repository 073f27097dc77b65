package com.brivelio.ta.validation.constraints;

import com.brivelio.ta.kernel.Money;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.DecimalMax;

/**
 * This class is an @DecimalMax Annotation constraint validator.
 * It ensures that a money object amount is not greater than a pre-registered value
 * (and not equal to it when the bound is not inclusive).
 * 
 */
public class DecimalMaxMoneyConstraint implements
		ConstraintValidator<DecimalMax, Money> {

	private DecimalMax decimalMax;

	@Override
	public void initialize(final DecimalMax decimalMaxAnnotation) {
		this.decimalMax = decimalMaxAnnotation;
	}

	@Override
	public boolean isValid(final Money moneyObj,
			final ConstraintValidatorContext context) {

		boolean isValid = true;

		// A null Money or a null amount counts as valid.
		if (moneyObj != null) {
			if (moneyObj.getAmount() != null) {
				if (this.decimalMax.inclusive()) {
					// Inclusive bound: only an amount strictly greater fails, so 10.00 passes
					// against a maximum of "10".
					if ((moneyObj.getAmount().compareTo(
							new BigDecimal(this.decimalMax.value()))) == 1) {
						isValid = false;
					}
				} else {
					// Exclusive bound: an amount equal to the maximum also fails; compareTo
					// ignores scale, so 10.00 equals "10".
					if ((moneyObj.getAmount().compareTo(
							new BigDecimal(this.decimalMax.value()))) == 1
							|| (moneyObj.getAmount().compareTo(
									new BigDecimal(this.decimalMax.value())) == 0)) {
						isValid = false;
					}
				}
			}
		}

		return isValid;

	}

}
