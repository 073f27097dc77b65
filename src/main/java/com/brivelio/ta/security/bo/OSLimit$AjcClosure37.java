/*
 * Around closure for setShort: run unboxes args[0] with Conversions.shortValue, takes the target
 * from args[1] and the join point from state[2], then returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSLimit$AjcClosure37 extends AroundClosure {
    public OSLimit$AjcClosure37(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSLimit.setShort_aroundBody36((OSLimit) args[1], Conversions.shortValue(args[0]), (JoinPoint) state[2]);
        return null;
    }
}
