package com.brivelio.ta.validation.constraints;

import com.brivelio.ta.kernel.Money;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.Digits;

/**
 * This class is a @Digits Annotation constraint validator for Money Objects.
 * It checks that a money object has no more integral and fractional digits than what is configured.
 * 
 */
public class DigitsMoneyConstraint implements
		ConstraintValidator<Digits, Money> {

	@Override
	public void initialize(final Digits digitsAnnotation) {
		this.digits = digitsAnnotation;
	}

	private Digits digits;

	@Override
	public boolean isValid(final Money moneyObj,
			final ConstraintValidatorContext context) {
		boolean isValid = true;

		// A null Money or a null amount counts as valid.
		if (moneyObj != null) {

			if (moneyObj.getAmount() != null) {

				// Integral digits are precision minus scale, so 123.45 (precision 5, scale 2)
				// gives 3 integral and 2 fractional digits.
				int moneyInteger = moneyObj.getAmount().precision()
						- moneyObj.getAmount().scale();
				// Trailing zeros count: 1.50 has scale 2, so it fails a limit of one fraction
				// digit.
				int moneyFraction = moneyObj.getAmount().scale();
				if ((moneyInteger > this.digits.integer())
						|| (moneyFraction > this.digits.fraction())) {
					isValid = false;
				}
			}
		}

		return isValid;
	}
}
