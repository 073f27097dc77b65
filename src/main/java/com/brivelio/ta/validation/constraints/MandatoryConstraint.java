package com.brivelio.ta.validation.constraints;

import com.brivelio.ta.classinformation.TypeInformation;
import com.brivelio.ta.kernel.XmlObject;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * This class is a @Mandatory Annotation constraint validator.
 * It enforces that an object must be set, and if XmlObject, must have
 * a value, and it must not be equal to the default value for 
 * the underlying type.
 * 
 */
public class MandatoryConstraint implements
		ConstraintValidator<Mandatory, Object> {

	private Mandatory mandatoryAnnotation;

	/**
	 * Configure constraint.
	 */
	@Override
	public void initialize(final Mandatory mandatoryAnnotation) {
		this.mandatoryAnnotation = mandatoryAnnotation;
	}

	/**
	 * Validation check.
	 */
	public boolean isValid(final Object theObj,
			final ConstraintValidatorContext context) {
		boolean isValid = false;
		if (theObj == null) {
			isValid = false;
		} else if (!this.mandatoryAnnotation.checkDefaultValue()) {
			isValid = true;
		} else {
			// An XmlObject without an underlying value counts as unset.
			if (XmlObject.class.isAssignableFrom(theObj.getClass())
					&& ((XmlObject) theObj).getObject(null) == null) {
				isValid = false;
			} else {
				byte type = TypeInformation.getTypeForClass(theObj.getClass());
				String strType = TypeInformation.getTypeAsString(type);
				TypeInformation typeInformation = new TypeInformation();
				typeInformation.setType(strType);
				Object defaultValue = TypeInformation
						.getDefaultValue(typeInformation);
				// XmlObjects are compared through their XML form, other objects directly, against
				// the default value for their type.
				isValid = !defaultValue.equals(XmlObject.class
						.isAssignableFrom(theObj.getClass()) ? ((XmlObject) theObj)
						.getXml() : theObj);
			}

		}

		return isValid;
	}

}
