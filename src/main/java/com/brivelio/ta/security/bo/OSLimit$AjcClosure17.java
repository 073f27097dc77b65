/*
 * Around closure for getFloat: run reads the target from args[0] and the join point from state[1],
 * boxing the float result through Conversions.floatObject.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSLimit$AjcClosure17 extends AroundClosure {
    public OSLimit$AjcClosure17(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.floatObject(OSLimit.getFloat_aroundBody16((OSLimit) args[0], (JoinPoint) state[1]));
    }
}
