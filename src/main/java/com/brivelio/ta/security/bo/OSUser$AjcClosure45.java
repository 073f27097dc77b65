/*
 * Around-advice closure that proceeds to OSUser.getPwExpires_aroundBody44.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure45 extends AroundClosure {
    public OSUser$AjcClosure45(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _in) {
        Object[] _state = this.state;
        // The user comes from _in[0] and the join point from state slot 1, and the boolean result
        // is boxed for the Object return.
        return Conversions.booleanObject(OSUser.getPwExpires_aroundBody44((OSUser) _in[0], (JoinPoint) _state[1]));
    }
}
