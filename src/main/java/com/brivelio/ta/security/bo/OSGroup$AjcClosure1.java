/*
 * Closure that around advice uses to proceed into the can-access-all getter body; the target comes
 * from args[0], the join point from state[1], and the boolean is boxed.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure1 extends AroundClosure {
    public OSGroup$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.booleanObject(OSGroup.getCanAccessAll_aroundBody0((OSGroup) args[0], (JoinPoint) state[1]));
    }
}
