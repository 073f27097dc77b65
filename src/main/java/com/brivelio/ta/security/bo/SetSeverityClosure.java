/*
 * Wraps OSEventInfo's severity write as an AspectJ around closure, so EntityAspect's setter advice
 * can perform or skip it.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SetSeverityClosure extends AroundClosure {

	public SetSeverityClosure(Object[] state) {
		
		super(state);
	}

	
	public Object run(final Object[] _state) {
		Object result = null;
		Object[] state = super.state;
		// Unboxes the Long in slot 0 before the write; the entity is in slot 1.
		OSEventInfo.severityBody((OSEventInfo) _state[1], Conversions
				.longValue(_state[0]), (JoinPoint) state[2]);
		return result;

	}

}
