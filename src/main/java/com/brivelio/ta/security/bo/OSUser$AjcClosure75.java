/*
 * Around-advice closure that proceeds to OSUser.setWorkflowEnabled_aroundBody74 with a new flag.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure75 extends AroundClosure {
    public OSUser$AjcClosure75(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _in) {
        Object[] _state = this.state;
        // The flag is unboxed from _in[0], the user is _in[1], and the join point is state slot 2;
        // run returns null.
        OSUser.setWorkflowEnabled_aroundBody74((OSUser) _in[1], Conversions.booleanValue(_in[0]), (JoinPoint) _state[2]);
        return null;
    }
}
