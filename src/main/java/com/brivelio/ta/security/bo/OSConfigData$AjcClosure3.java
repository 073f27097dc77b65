/*
 * Closure for around advice on setAppName. The value is at state[0] and the entity at state[1],
 * and the construction array holds the join point last.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSConfigData$AjcClosure3 extends AroundClosure {
    public OSConfigData$AjcClosure3(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] closureState = this.state;
        OSConfigData.setAppName_aroundBody2((OSConfigData) state[1], (String) state[0], (JoinPoint) closureState[2]);
        return null;
    }
}
