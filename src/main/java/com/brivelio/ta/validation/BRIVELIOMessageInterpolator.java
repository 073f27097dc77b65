/*
 * Resolves Bean Validation message templates with Hibernate Validator's resource-bundle
 * interpolation, then passes the resolved text through TaTranslator.translate before returning it.
 */
package com.brivelio.ta.validation;

import com.brivelio.ta.translation.TaTranslator;

import java.util.Locale;

import javax.validation.MessageInterpolator;

import org.hibernate.validator.messageinterpolation.ResourceBundleMessageInterpolator;

public class BRIVELIOMessageInterpolator extends ResourceBundleMessageInterpolator implements MessageInterpolator {
 
    @Override
    public String interpolate(String messageTemplate, Context context) {
        return TaTranslator.translate(super.interpolate(messageTemplate, context));
    }
 
    /**
     * The locale argument is not used, so this overload gives the same result as the two-argument
     * form.
     */
    public String interpolate(String messageTemplate, Context context, Locale locale) {
        return TaTranslator.translate(super.interpolate(messageTemplate, context));
    }
}
