/*
 * Lets around advice proceed into getData3_aroundBody20: run takes the OSEvent from slot 0 of its
 * argument and the JoinPoint from slot 1 of the captured state.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSEvent$AjcClosure21 extends AroundClosure {

	public OSEvent$AjcClosure21(Object[] state) {
		super(state);
	}

	public Object run(Object[] state) {
        Object[] state2 = super.state;
        OSEvent jp = (OSEvent) state[0];
        return OSEvent.getData3_aroundBody20(jp, (JoinPoint) state2[1]);
	}
}
