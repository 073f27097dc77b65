/*
 * Lets around advice proceed into setData2_aroundBody18: run passes the String in slot 0, the
 * OSEvent in slot 1 and the captured JoinPoint in slot 2, then returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSEvent$AjcClosure19 extends AroundClosure {

	public OSEvent$AjcClosure19(Object[] state) {
		super(state);
	}

	public Object run(Object[] state) {
        Object[] state2 = super.state;
        OSEvent.setData2_aroundBody18((OSEvent) state[1], (String) state[0], (JoinPoint) state2[2]);
        return null;
	}
}
