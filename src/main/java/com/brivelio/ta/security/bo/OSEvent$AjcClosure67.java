/*
 * Lets around advice proceed into setVmid_aroundBody66: Conversions.longValue unboxes slot 0 to a
 * long, slot 1 supplies the OSEvent, captured slot 2 the JoinPoint, and run returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSEvent$AjcClosure67 extends AroundClosure {

	public OSEvent$AjcClosure67(Object[] state) {
		super(state);
	}

	public Object run(Object[] state) {
        Object[] state2 = super.state;
        OSEvent.setVmid_aroundBody66((OSEvent) state[1], Conversions.longValue(state[0]), (JoinPoint) state2[2]);
        return null;
	}
}
