/*
 * Closure for proceeding into cacheAllActions; run ignores its args, takes the group and join
 * point from state[0] and state[1], and returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure27 extends AroundClosure {
    public OSGroup$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSGroup.cacheAllActions_aroundBody26((OSGroup) state[0], (JoinPoint) state[1]);
        return null;
    }
}
