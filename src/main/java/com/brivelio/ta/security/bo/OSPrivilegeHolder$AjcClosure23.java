package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure for setDefaultGroup. It reads only state: the holder at 0, the OSGroup at 1 and
 * the join point at 2. The boolean result is boxed.
 */
public class OSPrivilegeHolder$AjcClosure23 extends AroundClosure {

	public OSPrivilegeHolder$AjcClosure23(Object[] state) {
		super(state);
	}

	public Object run(Object[] arguments) {
		// Get the "this"
		OSPrivilegeHolder priv = (OSPrivilegeHolder) state[0];
		// Get the default group now
		OSGroup group = (OSGroup) state[1];
		// Get the join point now
		JoinPoint secProceedTjp = (JoinPoint) state[2];
		// Am not doing anything before hand. So all we do is call the next
		// procedure
		boolean returnResult = OSPrivilegeHolder.setDefaultGroup_aroundBody22(priv, group, secProceedTjp);
		return Conversions.booleanObject(returnResult); 
	}

}
