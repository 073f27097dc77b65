/*
 * Around-advice closure that proceeds to the plain token read, taking the context from args[0] and
 * the join point from state[1].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GetTokenClosure extends AroundClosure {
    public GetTokenClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSContext.readToken((OSContext) args[0], (JoinPoint) state[1]);
    }
}
