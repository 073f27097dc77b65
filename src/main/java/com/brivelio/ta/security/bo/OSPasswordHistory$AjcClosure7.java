/*
 * Wraps a setPassword call for around advice. run takes the new password from argument 0 and the
 * target record from argument 1, and returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSPasswordHistory$AjcClosure7 extends AroundClosure {
    public OSPasswordHistory$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSPasswordHistory.setPassword_aroundBody6((OSPasswordHistory) args[1], (String) args[0], (JoinPoint) state[2]);
        return null;
    }
}
