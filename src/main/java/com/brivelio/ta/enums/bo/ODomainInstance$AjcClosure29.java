/*
 * Lets around advice proceed into ODomainInstance's setFullId body.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ODomainInstance$AjcClosure29 extends AroundClosure {
	public ODomainInstance$AjcClosure29(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The boxed value in args[0] is unboxed to long with Conversions.longValue, while args[1]
		// is the instance and state[2] the join point.
		ODomainInstance.setFullId_aroundBody28((ODomainInstance)args[1],Conversions.longValue(args[0]),(JoinPoint)state[2]);
		return null;
	}
}
