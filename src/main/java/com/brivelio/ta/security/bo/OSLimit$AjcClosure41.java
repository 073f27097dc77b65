/*
 * Around closure for compareTo: run ignores args and takes both OSLimit operands from state[0] and
 * state[1] and the join point from state[2], boxing the int result.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSLimit$AjcClosure41 extends AroundClosure {
    public OSLimit$AjcClosure41(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(OSLimit.compareTo_aroundBody40((OSLimit) state[0], (OSLimit) state[1], (JoinPoint) state[2]));
    }
}
