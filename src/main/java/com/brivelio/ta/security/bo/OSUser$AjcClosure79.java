/*
 * Around-advice closure that proceeds to OSUser.setAccountStatus_aroundBody78 with a TaEnum value.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.kernel.TaEnum;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure79 extends AroundClosure {
    public OSUser$AjcClosure79(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _in) {
        Object[] _state = this.state;
        // The TaEnum is cast from _in[0], the user from _in[1], and the join point from state slot
        // 2; run returns null.
        OSUser.setAccountStatus_aroundBody78((OSUser) _in[1], (TaEnum) _in[0], (JoinPoint) _state[2]);
        return null;
    }
}
