/*
 * Around closure for setLong: Conversions.longValue unboxes the value in args[0]; the target sits
 * in args[1] and the join point in state[2]; run always returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSLimit$AjcClosure33 extends AroundClosure {
    public OSLimit$AjcClosure33(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSLimit.setLong_aroundBody32((OSLimit) args[1], Conversions.longValue(args[0]), (JoinPoint) state[2]);
        return null;
    }
}
