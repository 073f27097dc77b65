package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.ListHolder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure for getRelationships. It reads only state, in a fixed order: holder, from id,
 * join id, priv type, ListHolder, and the join point at index 5. Reordering that array breaks
 * every cast.
 */
public class OSPrivilegeHolder$AjcClosure19 extends AroundClosure {

	public OSPrivilegeHolder$AjcClosure19(Object[] state) {
		super(state);
	}

	public Object run(Object[] arguments) {
		// Get the "this", state[0] is the callee object
		OSPrivilegeHolder priv = (OSPrivilegeHolder) state[0];
		// Get the other arguments
		// state[1] is the first privilege id
		long fromPrivId = Conversions.longValue(state[1]);
		// state[2] is the second privilege id
		long joinPrivId = Conversions.longValue(state[2]);
		// The priv type
		boolean privType = Conversions.booleanValue(state[3]);
		// The list holder is next
		ListHolder holder = (ListHolder) state[4];
		// Then, get the join point type
		JoinPoint secProceedTjp = (JoinPoint) state[5];
		// Am not doing anything before hand. So all we do is call the next
		// procedure
		boolean returnResult = OSPrivilegeHolder.getRelationships_aroundBody18(priv, fromPrivId, joinPrivId, privType, holder, secProceedTjp);
		// We return the boolean value
		return Conversions.booleanObject(returnResult); 
	}

}
