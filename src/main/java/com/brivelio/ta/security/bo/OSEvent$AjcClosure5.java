/*
 * Lets around advice proceed into getClientTime_aroundBody4: run takes the OSEvent from slot 0 of
 * its argument and the JoinPoint from slot 1 of the captured state.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSEvent$AjcClosure5 extends AroundClosure {

	public OSEvent$AjcClosure5(Object[] state) {
		super(state);
	}

	public Object run(Object[] state) {
        Object[] state2 = super.state;
        OSEvent jp = (OSEvent) state[0];
        return OSEvent.getClientTime_aroundBody4(jp, (JoinPoint) state2[1]);
	}
}
