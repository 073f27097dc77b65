package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure for removeRelationship. It reads only state: from holder, to holder, belongsId,
 * priv type, and the join point at index 4.
 */
public class OSPrivilegeHolder$AjcClosure21 extends AroundClosure {

	public OSPrivilegeHolder$AjcClosure21(Object[] state) {
		super(state);
	}

	public Object run(Object[] arguments) {
		// Get the From Entity object
		OSPrivilegeHolder fromObj = (OSPrivilegeHolder) state[0];
		// Get the To Priv Holder
		OSPrivilegeHolder toObj = (OSPrivilegeHolder) state[1];
		// Get the Belongs ID now
		long belongsId = Conversions.longValue(state[2]);
		// Get the priv type now
		boolean privType = Conversions.booleanValue(state[3]);
		// Latest state is the join point type
		JoinPoint secProceedTjp = (JoinPoint) state[4];
		// Am not doing anything before hand. So all we do is call the next
		// procedure
		OSPrivilegeHolder.removeRelationship_aroundBody20(fromObj, toObj, belongsId, privType, secProceedTjp);
		// The advised method returns void, so null is the only value to hand back.
		return null; 
	}

}
