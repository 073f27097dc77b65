/*
 * Lets around advice proceed into ODomainInstance's setDOrder body.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ODomainInstance$AjcClosure3 extends AroundClosure {
	public ODomainInstance$AjcClosure3(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The boxed value in args[0] is unboxed to int with Conversions.intValue, while args[1] is
		// the instance and state[2] the join point.
		ODomainInstance.setDOrder_aroundBody2((ODomainInstance)args[1],Conversions.intValue(args[0]),(JoinPoint)state[2]);
		return null;
	}
}
