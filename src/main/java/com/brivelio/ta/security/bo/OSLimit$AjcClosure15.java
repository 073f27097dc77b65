/*
 * Around closure for getDouble: the target comes from args[0] and the join point from state[1],
 * and Conversions.doubleObject boxes the double the body returns.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSLimit$AjcClosure15 extends AroundClosure {
    public OSLimit$AjcClosure15(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.doubleObject(OSLimit.getDouble_aroundBody14((OSLimit) args[0], (JoinPoint) state[1]));
    }
}
