/*
 * Around closure for getBool: run passes args[0] as target and state[1] as join point, then boxes
 * the primitive result with Conversions.booleanObject to return Object.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSLimit$AjcClosure13 extends AroundClosure {
    public OSLimit$AjcClosure13(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.booleanObject(OSLimit.getBool_aroundBody12((OSLimit) args[0], (JoinPoint) state[1]));
    }
}
