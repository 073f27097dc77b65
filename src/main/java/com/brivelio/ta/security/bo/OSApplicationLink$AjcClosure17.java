/*
 * Lets EntityAspect's around advice proceed into the plain dstSession read: run takes the instance
 * from args[0] and the join point from captured state slot 1.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs the getDstSession body.
 */
public class OSApplicationLink$AjcClosure17 extends AroundClosure {
    public OSApplicationLink$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSApplicationLink.getDstSession_aroundBody16((OSApplicationLink) args[0], (JoinPoint) state[1]);
    }
}
