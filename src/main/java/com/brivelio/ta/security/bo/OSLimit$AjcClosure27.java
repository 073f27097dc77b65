/*
 * Around closure for setBool: run unboxes the new value from args[0] with
 * Conversions.booleanValue, takes the target from args[1] and the join point from state[2], and
 * returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSLimit$AjcClosure27 extends AroundClosure {
    public OSLimit$AjcClosure27(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSLimit.setBool_aroundBody26((OSLimit) args[1], Conversions.booleanValue(args[0]), (JoinPoint) state[2]);
        return null;
    }
}
