/*
 * Around closure whose run proceeds to OSLimit.getType_aroundBody0, taking the target entity from
 * args[0] and the join point from state[1].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSLimit$AjcClosure1 extends AroundClosure {
    public OSLimit$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSLimit.getType_aroundBody0((OSLimit) args[0], (JoinPoint) state[1]);
    }
}
