/*
 * Closure for proceeding into the group profile description getter body, taking the profile from
 * args[0] and the join point from state[1].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("serial")
public class OSGroupProfile$AjcClosure1 extends AroundClosure {
    public OSGroupProfile$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSGroupProfile.getDescription_aroundBody0((OSGroupProfile) args[0], (JoinPoint) state[1]);
    }
}
