/*
 * Lets AspectJ around advice proceed into the getUserId body; run casts the target from args[0]
 * and the join point from this closure's state[1].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs the getUserId body.
 */
public class OSApplicationLink$AjcClosure1 extends AroundClosure {
    public OSApplicationLink$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSApplicationLink.getUserId_aroundBody0((OSApplicationLink) args[0], (JoinPoint) state[1]);
    }
}
