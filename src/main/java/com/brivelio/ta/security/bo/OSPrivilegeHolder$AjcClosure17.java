package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure for addRelationship. It ignores the arguments array and reads everything from
 * state. The order is from holder, to holder, belongsId, priv type, then the join point at index
 * 4.
 */
public class OSPrivilegeHolder$AjcClosure17 extends AroundClosure {

	public OSPrivilegeHolder$AjcClosure17(Object[] state) {
		super(state);
	}

	public Object run(Object[] arguments) {
		// State [0] -- is the "this" object
		// First get the to & from
		OSPrivilegeHolder priv1 = (OSPrivilegeHolder) state[0];
		// Unlike the getter closures, the second holder comes from state, not arguments.
		OSPrivilegeHolder priv2 = (OSPrivilegeHolder) state[1];
		// Then, get the belongsId
		long belongsId = Conversions.longValue(state[2]);
		// State [3] - The priv type
		boolean privType = Conversions.booleanValue(state[3]);
		// Latest state is the join point type
		JoinPoint secProceedTjp = (JoinPoint) state[4];
		// Am not doing anything before hand. So all we do is call the next
		// procedure
		boolean returnResult = OSPrivilegeHolder.addRelationship_aroundBody16(priv1, priv2, belongsId, privType, secProceedTjp);
		// Boxed so the boolean fits the Object return of run.
		return Conversions.booleanObject(returnResult); 
	}

}
