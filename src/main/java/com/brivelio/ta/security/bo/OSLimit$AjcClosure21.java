/*
 * Around closure for getMoney: run hands the OSLimit in args[0] and the join point in state[1] to
 * the body and returns its result as is.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSLimit$AjcClosure21 extends AroundClosure {
    public OSLimit$AjcClosure21(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSLimit.getMoney_aroundBody20((OSLimit) args[0], (JoinPoint) state[1]);
    }
}
