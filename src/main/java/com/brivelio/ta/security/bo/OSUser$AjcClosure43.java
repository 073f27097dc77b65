/*
 * Around-advice closure that proceeds to OSUser.setPwDays_aroundBody42 with a new int value.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure43 extends AroundClosure {
    public OSUser$AjcClosure43(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _in) {
        Object[] _state = this.state;
        // Setter closures lay out the inputs differently from getters: the value is in _in[0], the
        // user in _in[1], and the join point in state slot 2.
        OSUser.setPwDays_aroundBody42((OSUser) _in[1], Conversions.intValue(_in[0]), (JoinPoint) _state[2]);
        return null;
    }
}
