package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure for setIsDeleted. Here the boolean value comes first at arguments[0] and the
 * callee at arguments[1], and the join point is read from state[2].
 */
public class OSPrivilegeHolder$AjcClosure3 extends AroundClosure {

	public OSPrivilegeHolder$AjcClosure3(Object[] state) {
		super(state);
	}

	public Object run(Object[] arguments) {
		// Unboxed first because the body takes a primitive boolean.
		boolean argValue = Conversions.booleanValue(arguments[0]);
		// First get the callee object
		OSPrivilegeHolder secObj = (OSPrivilegeHolder) arguments[1];
		// state[2] must be the join point type
		JoinPoint secProceedTjp = (JoinPoint) state[2];
		// Am not doing anything before hand. So all we do is call the next
		// procedure
		OSPrivilegeHolder.setIsDeleted_aroundBody2(secObj, argValue, secProceedTjp);
		// The setter returns void, so null is returned.
		return null;
	}

}
