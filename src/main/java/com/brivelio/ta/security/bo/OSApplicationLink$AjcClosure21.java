/*
 * Lets EntityAspect's around advice proceed into the plain created read: run takes the instance
 * from args[0] and the join point from captured state slot 1, and returns the DateTime.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.DateTime;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs the getCreated body.
 */
public class OSApplicationLink$AjcClosure21 extends AroundClosure {
    public OSApplicationLink$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSApplicationLink.getCreated_aroundBody20((OSApplicationLink) args[0], (JoinPoint) state[1]);
    }
}
