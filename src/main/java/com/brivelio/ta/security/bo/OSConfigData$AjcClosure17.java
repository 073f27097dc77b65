/*
 * Closure for around advice on getName. It takes the entity from state[0] and the join point from
 * index 1 of the construction state.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSConfigData$AjcClosure17 extends AroundClosure {
    public OSConfigData$AjcClosure17(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] closureState = this.state;
        return OSConfigData.getName_aroundBody16((OSConfigData) state[0], (JoinPoint) closureState[1]);
    }
}
