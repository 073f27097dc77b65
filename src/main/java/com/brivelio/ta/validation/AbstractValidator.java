/*
 * Reports support by resolving this subclass's type argument and comparing it with the object's
 * runtime class; a subclass instance returns false.
 */
package com.brivelio.ta.validation;

import com.google.common.reflect.TypeToken;

public abstract class AbstractValidator<T> implements Validator<T> {
    @Override
	public boolean supports(T toValidate) {
        TypeToken<?> typeToken = TypeToken.of(this.getClass()).resolveType(AbstractValidator.class.getTypeParameters()[0]);
        if (typeToken.getRawType().equals(toValidate.getClass())) {
            return true;
        } else {
            return false;
        }
    }
}
