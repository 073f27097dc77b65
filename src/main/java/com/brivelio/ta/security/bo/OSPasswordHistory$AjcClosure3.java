/*
 * Wraps a setIndexPos call for around advice. run unboxes the new position from argument 0, takes
 * the target record from argument 1 and the join point from state index 2.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSPasswordHistory$AjcClosure3 extends AroundClosure {
    public OSPasswordHistory$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSPasswordHistory.setIndexPos_aroundBody2((OSPasswordHistory) args[1], Conversions.longValue(args[0]), (JoinPoint) state[2]);
        return null;
    }
}
