/*
 * Around-advice closure that proceeds to OSUser.getLoggedOnToEnvsList_aroundBody94.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure95 extends AroundClosure {
    public OSUser$AjcClosure95(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _in) {
        Object[] _state = this.state;
        // The user comes from _in[0] and the join point from state slot 1, and the result is
        // returned unconverted.
        return OSUser.getLoggedOnToEnvsList_aroundBody94((OSUser) _in[0], (JoinPoint) _state[1]);
    }
}
