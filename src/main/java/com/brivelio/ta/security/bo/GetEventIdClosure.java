/*
 * Wraps OSEventInfo's eventId read as an AspectJ around closure, so EntityAspect's getter advice
 * can proceed to the plain field value.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GetEventIdClosure extends AroundClosure {

	public GetEventIdClosure(Object[] state) {
		
		super(state);
	}

	
	public Object run(final Object[] _state) {
		Object result = null;
		Object[] state = super.state;
		// The long is boxed so it can return through the advice's Object result; getEventId
		// unboxes it again.
		result = Conversions
				.longObject(OSEventInfo.eventIdBody(
						(OSEventInfo) _state[0], (JoinPoint) state[1]));
		return result;

	}

}
