/*
 * Wraps a getIndexPos call for around advice. run takes the record from its own arguments and the
 * join point from state index 1, then boxes the long result.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSPasswordHistory$AjcClosure1 extends AroundClosure {
    public OSPasswordHistory$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.longObject(OSPasswordHistory.getIndexPos_aroundBody0((OSPasswordHistory) args[0], (JoinPoint) state[1]));
    }
}
