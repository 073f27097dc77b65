/*
 * Around closure for getPrivilegesList: run casts args[0] to the OSLimit target, takes the join
 * point from state[1] and returns the body's result unchanged.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSLimit$AjcClosure11 extends AroundClosure {
    public OSLimit$AjcClosure11(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSLimit.getPrivilegesList_aroundBody10((OSLimit) args[0], (JoinPoint) state[1]);
    }
}
