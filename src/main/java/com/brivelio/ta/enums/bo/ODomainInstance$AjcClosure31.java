/*
 * Lets around advice proceed into ODomainInstance's setId body.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ODomainInstance$AjcClosure31 extends AroundClosure {
	public ODomainInstance$AjcClosure31(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The boxed value in args[0] is unboxed to short with Conversions.shortValue, while
		// args[1] is the instance and state[2] the join point.
		ODomainInstance.setId_aroundBody30((ODomainInstance)args[1],Conversions.shortValue(args[0]),(JoinPoint)state[2]);
		return null;
	}
}
