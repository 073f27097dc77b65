/*
 * Lets around advice proceed into ODomainInstance's getId body, using the instance in args[0] and
 * the join point in state[1].
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ODomainInstance$AjcClosure27 extends AroundClosure {
	public ODomainInstance$AjcClosure27(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The primitive short result is boxed with Conversions.shortObject to fit run's Object
		// return type.
		return Conversions.shortObject(ODomainInstance.getId_aroundBody26((ODomainInstance)args[0] ,(JoinPoint)state[1]));
	}
}
