/*
 * Lets around advice proceed into ODomainInstance's getFullId body, using the instance in args[0]
 * and the join point in state[1].
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ODomainInstance$AjcClosure25 extends AroundClosure {
	public ODomainInstance$AjcClosure25(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The primitive long result is boxed with Conversions.longObject because run must return
		// an Object.
		return Conversions.longObject(ODomainInstance.getFullId_aroundBody24((ODomainInstance)args[0] ,(JoinPoint)state[1]));
	}
}
