package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure for getIsDeleted. It reads the callee from arguments[0] but the join point from
 * state[1], so both arrays must keep that layout.
 */
public class OSPrivilegeHolder$AjcClosure1 extends AroundClosure {

	public OSPrivilegeHolder$AjcClosure1(Object[] state) {
		super(state);
	}

	public Object run(Object[] arguments) {
		// First get the callee object
		OSPrivilegeHolder secObj = (OSPrivilegeHolder) arguments[0];
		// state[1] must be the join point type
		JoinPoint secProceedTjp = (JoinPoint) state[1];
		// Am not doing anything before hand. So all we do is call the next
		// procedure
		boolean returnResult = OSPrivilegeHolder.getIsDeleted_aroundBody0(secObj, secProceedTjp);
		// The primitive result is boxed here because run must return Object.
		return Conversions.booleanObject(returnResult);
	}

}
