package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for getParentGroups. It reads the callee from arguments[0] and the join point
 * from state[1]. The result passes back unchanged, with no boxing needed.
 */
public class OSPrivilegeHolder$AjcClosure29 extends AroundClosure {

	public OSPrivilegeHolder$AjcClosure29(Object[] state) {
		super(state);
	}

	public Object run(Object[] arguments) {
		// First get the callee object
		OSPrivilegeHolder secObj = (OSPrivilegeHolder) arguments[0];
		// state[1] must be the join point type
		JoinPoint secProceedTjp = (JoinPoint) state[1];
		// Am not doing anything before hand. So all we do is call the next
		// procedure
		Object returnResult = OSPrivilegeHolder.getParentGroups_aroundBody28(secObj, secProceedTjp);
		return returnResult; // We return an object that is transparent. So, we
		// don't need to do any thing
	}

}
