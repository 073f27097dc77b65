/*
 * Builds the solution's BRIVELIOValidator from the class name in the Validation/BRIVELIOValidator
 * config property, and returns DefaultBRIVELIOValidator when that property is absent.
 */
package com.brivelio.ta.validation;

import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.util.StringUtils;

public class BRIVELIOValidatorFactory
{
	private static final String CONF_BRIVELIO_VALIDATOR_CATEGORY = "Validation";
	private static final String CONF_BRIVELIO_VALIDATOR_PROPERTY = "BRIVELIOValidator";

	/**
	 * @return the configured {@link BRIVELIOValidator} instance
	 */
	public static BRIVELIOValidator getValidator()
	{
		BRIVELIOValidator brivelioValidator = null;

		Property property = Config.getInstance().getPropertyFromCategory(CONF_BRIVELIO_VALIDATOR_CATEGORY, CONF_BRIVELIO_VALIDATOR_PROPERTY);

		if (property != null) {

			String className = property.getString();

			// An empty class name, or a class that cannot be found, instantiated or accessed,
			// leaves the result null.
			if (!StringUtils.isEmpty(className)) {				
				try {
					// The class needs an accessible no-argument constructor, and a class that does
					// not implement BRIVELIOValidator raises an uncaught ClassCastException.
					brivelioValidator = (BRIVELIOValidator) Class.forName(className).newInstance();
				} catch (InstantiationException e) {				
				} catch (IllegalAccessException e) {				
				} catch (ClassNotFoundException e) {
				}
			}
		} else {
			brivelioValidator = new DefaultBRIVELIOValidator();
		}
		
		return brivelioValidator;
	}
}
