/*
 * Around closure for setValue: run passes the String in args[0] and the OSLimit target in args[1],
 * plus the join point from state[2], and returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSLimit$AjcClosure7 extends AroundClosure {
    public OSLimit$AjcClosure7(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSLimit.setValue_aroundBody6((OSLimit) args[1], (String) args[0], (JoinPoint) state[2]);
        return null;
    }
}
