/*
 * Closure for proceeding into the type getter body, with the group taken from args[0] and the join
 * point from the stored state[1].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure21 extends AroundClosure {
    public OSGroup$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSGroup.getType_aroundBody20((OSGroup) args[0], (JoinPoint) state[1]);
    }
}
