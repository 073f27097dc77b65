package com.brivelio.ta.security.bo;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for getLimits. It reads only state: holder, location, event and the existing
 * list, then the join point at index 4.
 */
public class OSPrivilegeHolder$AjcClosure27 extends AroundClosure {

	public OSPrivilegeHolder$AjcClosure27(Object[] state) {
		super(state);
	}

	public Object run(Object[] arguments) {
		// state[0] contains the priv object
		OSPrivilegeHolder priv = (OSPrivilegeHolder) state[0];
		// state[1] contains the location
		String location = (String) state[1];
		// state[2] contains the event
		String event = (String) state[2];
		// state[3] contains the existing list
		ArrayList existing = (ArrayList) state[3];
		// Get the last object in state -- which is the join point type
		JoinPoint secProceedTjp = (JoinPoint) state[4];
		// Am not doing anything before hand. So all we do is call the next
		// procedure, passing the priv object, location, event and existing list
		Object returnResult = OSPrivilegeHolder.getLimits_aroundBody26(priv, location, event, existing, secProceedTjp);
		// The result is returned as is, so callers must cast it to the expected type.
		return returnResult; 
	}

}
