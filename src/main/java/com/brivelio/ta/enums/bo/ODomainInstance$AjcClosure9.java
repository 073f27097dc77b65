/*
 * Lets around advice proceed into ODomainInstance's getName body, passing the instance from
 * args[0] and the join point from state[1].
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ODomainInstance$AjcClosure9 extends AroundClosure {
	public ODomainInstance$AjcClosure9(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = super.state;
		return ODomainInstance.getName_aroundBody8((ODomainInstance)args[0], (JoinPoint)state[1]);
	}
}
