/*
 * Lets EntityAspect's around advice proceed into the plain srcSession read: run takes the instance
 * from args[0] and the join point from captured state slot 1.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs the getSrcSession body.
 */
public class OSApplicationLink$AjcClosure13 extends AroundClosure {
    public OSApplicationLink$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSApplicationLink.getSrcSession_aroundBody12((OSApplicationLink) args[0], (JoinPoint) state[1]);
    }
}
