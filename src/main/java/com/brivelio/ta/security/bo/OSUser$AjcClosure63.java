/*
 * Around-advice closure that proceeds to OSUser.setUserCreated_aroundBody62 with a DateTime value.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.DateTime;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure63 extends AroundClosure {
    public OSUser$AjcClosure63(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _in) {
        Object[] _state = this.state;
        // The DateTime is cast from _in[0], the user from _in[1], and the join point from state
        // slot 2; run returns null.
        OSUser.setUserCreated_aroundBody62((OSUser) _in[1], (DateTime) _in[0], (JoinPoint) _state[2]);
        return null;
    }
}
