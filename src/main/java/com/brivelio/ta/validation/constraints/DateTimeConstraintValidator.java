/*
 * Checks that a DateTime lies between DateTime's low and high dates and treats null as valid. On
 * failure it replaces the default violation with one whose template adds the bound that was
 * crossed.
 */
package com.brivelio.ta.validation.constraints;

import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.validation.annotations.ValidDateTime;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * Validation check for DateTime values.
 * A value must lie between the low date and the high date.
 * 
 */
public class DateTimeConstraintValidator implements
		ConstraintValidator<ValidDateTime, DateTime> {

	/**
	 * Configure constraint.
	 */
	@Override
	public void initialize(final ValidDateTime constraintAnnotation) {
	}

	/**
	 * Validation check.
	 */
	@Override
	public boolean isValid(final DateTime dt,
			final ConstraintValidatorContext context) {
		boolean isValid = true;
		String message = null;
		if (dt != null) {
			// The bounds are checked in order, so a value that fails the low bound never reports
			// the high bound.
			if (dt.before(DateTime.getLowDate())) {
				message = "value cannot be before "
						+ DateTime.getLowDate().toString(DateTime.DATE);
				isValid = false;
			} else if (dt.after(DateTime.getHighDate())) {
				message = "value cannot be after "
						+ DateTime.getHighDate().toString(DateTime.DATE);
				isValid = false;
			}

		}

		// Both branches set message and clear isValid together; disabling the default violation
		// leaves only the extended message.
		if (!isValid && StringUtils.isNotEmpty(message)) {
			String defaultMessage = context
					.getDefaultConstraintMessageTemplate();
			context.disableDefaultConstraintViolation();
			context
					.buildConstraintViolationWithTemplate(
							defaultMessage + " " + message)
					.addConstraintViolation();
		}

		return isValid;
	}

}
