/*
 * Around-advice closure that proceeds to OSUser.getPwDays_aroundBody40.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure41 extends AroundClosure {
    public OSUser$AjcClosure41(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _in) {
        Object[] _state = this.state;
        // The user comes from _in[0] and the join point from state slot 1, and the int result is
        // boxed so run can return an Object.
        return Conversions.intObject(OSUser.getPwDays_aroundBody40((OSUser) _in[0], (JoinPoint) _state[1]));
    }
}
