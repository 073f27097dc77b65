/*
 * Wraps a dropPosition call for around advice. run ignores its arguments, uses the record and join
 * point captured at construction, and returns null because the body is void.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSPasswordHistory$AjcClosure11 extends AroundClosure {
    public OSPasswordHistory$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSPasswordHistory.dropPosition_aroundBody10((OSPasswordHistory) state[0], (JoinPoint) state[1]);
        return null;
    }
}
