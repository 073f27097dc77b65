package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for setName. Here the name value comes first at arguments[0] and the callee at
 * arguments[1], and the join point is read from state[2].
 */
public class OSPrivilegeHolder$AjcClosure7 extends AroundClosure {

	public OSPrivilegeHolder$AjcClosure7(Object[] state) {
		super(state);
	}

	public Object run(Object[] arguments) {
		// First get the argument
		String userName = (String) arguments[0];
		// Then, get the callee object
		OSPrivilegeHolder secObj = (OSPrivilegeHolder) arguments[1];
		// state[2] must be the join point type
		JoinPoint secProceedTjp = (JoinPoint) state[2];
		// Am not doing anything before hand. So all we do is call the next
		// procedure
		OSPrivilegeHolder.setName_aroundBody6(secObj, userName, secProceedTjp);
		// The setter returns void, so null is returned.
		return null; // We return an object that is transparent. So, we don't
		// need to do any thing
	}

}
