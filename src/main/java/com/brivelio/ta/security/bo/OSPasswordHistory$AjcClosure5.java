/*
 * Wraps a getPassword call for around advice. run takes the record from its own arguments and the
 * join point from state index 1.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSPasswordHistory$AjcClosure5 extends AroundClosure {
    public OSPasswordHistory$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSPasswordHistory.getPassword_aroundBody4((OSPasswordHistory) args[0], (JoinPoint) state[1]);
    }
}
