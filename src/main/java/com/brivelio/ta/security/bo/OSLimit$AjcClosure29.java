/*
 * Around closure for setDouble: the value in args[0] is unboxed by Conversions.doubleValue, the
 * target is args[1], the join point is state[2], and run returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSLimit$AjcClosure29 extends AroundClosure {
    public OSLimit$AjcClosure29(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSLimit.setDouble_aroundBody28((OSLimit) args[1], Conversions.doubleValue(args[0]), (JoinPoint) state[2]);
        return null;
    }
}
