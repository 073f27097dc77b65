/*
 * Around closure for getShort: run calls the body with the target from args[0] and the join point
 * from state[1], boxing the short via Conversions.shortObject.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSLimit$AjcClosure23 extends AroundClosure {
    public OSLimit$AjcClosure23(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.shortObject(OSLimit.getShort_aroundBody22((OSLimit) args[0], (JoinPoint) state[1]));
    }
}
