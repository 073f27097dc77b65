/*
 * Around-advice closure that performs the plain user OID write: args[0] is the new value, args[1]
 * the context, state[2] the join point; returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SetUserOIDClosure extends AroundClosure {
    public SetUserOIDClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSContext.writeUserOID((OSContext) args[1], (String) args[0], (JoinPoint) state[2]);
        return null;
    }
}
