/*
 * Closure for around advice on getEnv. It reads the entity from state[0] and the join point from
 * construction index 1, then returns the field.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSConfigData$AjcClosure9 extends AroundClosure {
    public OSConfigData$AjcClosure9(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] closureState = this.state;
        return OSConfigData.getEnv_aroundBody8((OSConfigData) state[0], (JoinPoint) closureState[1]);
    }
}
