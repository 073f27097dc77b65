/*
 * Closure for proceeding into the unique ID getter body, with the group taken from args[0] and the
 * join point from the stored state[1].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure17 extends AroundClosure {
    public OSGroup$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSGroup.getUniqueID_aroundBody16((OSGroup) args[0], (JoinPoint) state[1]);
    }
}
