/*
 * Around-advice closure that proceeds to the plain user OID read, taking the context from args[0]
 * and the join point from state[1].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GetUserOIDClosure extends AroundClosure {
    public GetUserOIDClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSContext.readUserOID((OSContext) args[0], (JoinPoint) state[1]);
    }
}
