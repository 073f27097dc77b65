/*
 * Lets around advice proceed into getVmid_aroundBody64, using the OSEvent in slot 0 and captured
 * JoinPoint in slot 1, and boxes its long result through Conversions.longObject so run can return
 * an Object.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSEvent$AjcClosure65 extends AroundClosure {

	public OSEvent$AjcClosure65(Object[] state) {
		super(state);
	}

	public Object run(Object[] state) {
        Object[] state2 = super.state;
        OSEvent jp = (OSEvent) state[0];
        return Conversions.longObject(OSEvent.getVmid_aroundBody64(jp, (JoinPoint) state2[1]));
	}
}
