/*
 * Wraps OSEventInfo's subSystem read as an AspectJ around closure, so EntityAspect's getter advice
 * can proceed to the plain field value.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GetSubSystemClosure extends AroundClosure {

	public GetSubSystemClosure(Object[] state) {
		
		super(state);
	}

	
	public Object run(final Object[] _state) {
		String result = null;
		Object[] state = super.state;
		// The entity comes from the array passed to run; the join point comes from the array given
		// at construction.
		result = OSEventInfo.subSystemBody(
				(OSEventInfo) _state[0], (JoinPoint) state[1]);
		return result;

	}

}
