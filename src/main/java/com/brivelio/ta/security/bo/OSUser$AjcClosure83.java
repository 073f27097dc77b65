/*
 * Around-advice closure that proceeds to OSUser.setLanguage_aroundBody82 with a TaEnum value.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.kernel.TaEnum;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure83 extends AroundClosure {
    public OSUser$AjcClosure83(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _in) {
        Object[] _state = this.state;
        // The TaEnum is in _in[0], the user in _in[1], and the join point in state slot 2; a wrong
        // type throws ClassCastException.
        OSUser.setLanguage_aroundBody82((OSUser) _in[1], (TaEnum) _in[0], (JoinPoint) _state[2]);
        return null;
    }
}
