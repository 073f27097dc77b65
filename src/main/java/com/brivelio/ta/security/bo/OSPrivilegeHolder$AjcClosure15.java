package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for getToList. It reads the callee from arguments[0] and the join point from
 * state[1]. The result passes back unchanged, with no boxing needed.
 */
public class OSPrivilegeHolder$AjcClosure15 extends AroundClosure {

	public OSPrivilegeHolder$AjcClosure15(Object[] state) {
		super(state);
	}

	public Object run(Object[] arguments) {
		// First get the callee object
		OSPrivilegeHolder secObj = (OSPrivilegeHolder) arguments[0];
		// state[1] must be the join point type
		JoinPoint secProceedTjp = (JoinPoint) state[1];
		// Am not doing anything before hand. So all we do is call the next
		// procedure
		Object returnResult = OSPrivilegeHolder.getToList_aroundBody14(secObj, secProceedTjp);
		return returnResult; // We return an object that is transparent. So, we
		// don't need to do any thing
	}

}
