/*
 * Around closure for setString: run forwards the String in args[0] to the target in args[1], with
 * the join point from state[2], returning null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSLimit$AjcClosure39 extends AroundClosure {
    public OSLimit$AjcClosure39(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSLimit.setString_aroundBody38((OSLimit) args[1], (String) args[0], (JoinPoint) state[2]);
        return null;
    }
}
