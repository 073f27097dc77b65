package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the getter body for the client host when an around advice proceeds; one instance per
 * advised call.
 */
public class OSEvent$AjcClosure1 extends AroundClosure {

	public OSEvent$AjcClosure1(Object[] state) {
		super(state);
	}

	/**
	 * Getter closure: the target object is read from the argument array, the join point from the
	 * captured state.
	 */
	public Object run(Object[] state) {
        Object[] state2 = super.state;
        OSEvent jp = (OSEvent) state[0];
        // The join point sits at index 1 of the captured state; the getter takes no other
        // argument.
        return OSEvent.getClientHost_aroundBody0(jp, (JoinPoint) state2[1]);
	}
}
