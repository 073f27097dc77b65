/*
 * Closure for around advice on setDescription. It writes state[0] into the entity at state[1] and
 * returns null, since the setter is void.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSConfigData$AjcClosure7 extends AroundClosure {
    public OSConfigData$AjcClosure7(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] closureState = this.state;
        OSConfigData.setDescription_aroundBody6((OSConfigData) state[1], (String) state[0], (JoinPoint) closureState[2]);
        return null;
    }
}
