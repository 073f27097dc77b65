/*
 * Closure for proceeding into the long name getter body, with the group taken from args[0] and the
 * join point from the stored state[1].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure29 extends AroundClosure {
    public OSGroup$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSGroup.getLongName_aroundBody28((OSGroup) args[0], (JoinPoint) state[1]);
    }
}
