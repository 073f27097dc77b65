/*
 * Wraps OSEventInfo's subSystem write as an AspectJ around closure, so EntityAspect's setter
 * advice can perform or skip it.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SetSubSystemClosure extends AroundClosure {

	public SetSubSystemClosure(Object[] state) {
		
		super(state);
	}

	
	public Object run(final Object[] _state) {
		Object result = null;
		Object[] state = super.state;
		// The run array holds the value in slot 0 and the entity in slot 1; only the join point
		// comes from the construction array.
		OSEventInfo.subSystemBody((OSEventInfo) _state[1], (String) _state[0],
				(JoinPoint) state[2]);
		return result;

	}

}
