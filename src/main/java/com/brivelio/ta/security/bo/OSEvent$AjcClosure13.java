/*
 * Lets around advice proceed into getData1_aroundBody12: run takes the OSEvent from slot 0 of its
 * argument and the JoinPoint from slot 1 of the captured state.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSEvent$AjcClosure13 extends AroundClosure {

	public OSEvent$AjcClosure13(Object[] state) {
		super(state);
	}

	public Object run(Object[] state) {
        Object[] state2 = super.state;
        OSEvent jp = (OSEvent) state[0];
        return OSEvent.getData1_aroundBody12(jp, (JoinPoint) state2[1]);
	}
}
