/*
 * Around closure for getLong: the body gets the target from args[0] and join point from state[1];
 * Conversions.longObject boxes its long result for the Object return.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSLimit$AjcClosure19 extends AroundClosure {
    public OSLimit$AjcClosure19(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.longObject(OSLimit.getLong_aroundBody18((OSLimit) args[0], (JoinPoint) state[1]));
    }
}
