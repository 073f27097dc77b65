/*
 * Around closure for getString: run forwards the target in args[0] and the join point held in
 * state[1], returning the body's result without conversion.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSLimit$AjcClosure25 extends AroundClosure {
    public OSLimit$AjcClosure25(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSLimit.getString_aroundBody24((OSLimit) args[0], (JoinPoint) state[1]);
    }
}
