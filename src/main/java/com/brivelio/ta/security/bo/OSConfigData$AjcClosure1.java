/*
 * Closure passed to around advice on OSConfigData.getAppName. run reads the entity from state[0]
 * and the join point from construction state, then returns the field.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSConfigData$AjcClosure1 extends AroundClosure {
    public OSConfigData$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] closureState = this.state;
        return OSConfigData.getAppName_aroundBody0((OSConfigData) state[0], (JoinPoint) closureState[1]);
    }
}
