/*
 * Wraps the description getter body as a closure that around advice can proceed into, reading the
 * target from args[0] and the join point from state[1].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("serial")
public class OSExternalResource$AjcClosure5 extends AroundClosure {
    public OSExternalResource$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSExternalResource.getDescription_aroundBody4((OSExternalResource) args[0], (JoinPoint) state[1]);
    }
}
