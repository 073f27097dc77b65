/*
 * Around closure for setFloat: run unboxes args[0] with Conversions.floatValue, uses args[1] as
 * the target and state[2] as join point, and returns null since the setter is void.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSLimit$AjcClosure31 extends AroundClosure {
    public OSLimit$AjcClosure31(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSLimit.setFloat_aroundBody30((OSLimit) args[1], Conversions.floatValue(args[0]), (JoinPoint) state[2]);
        return null;
    }
}
