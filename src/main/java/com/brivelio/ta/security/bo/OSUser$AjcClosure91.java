/*
 * Around-advice closure that proceeds to OSUser.setTelephoneNo_aroundBody90.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure91 extends AroundClosure {
    public OSUser$AjcClosure91(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _in) {
        Object[] _state = this.state;
        // The String value is in _in[0], the user in _in[1], and the join point in state slot 2;
        // nothing is passed back.
        OSUser.setTelephoneNo_aroundBody90((OSUser) _in[1], (String) _in[0], (JoinPoint) _state[2]);
        return null;
    }
}
