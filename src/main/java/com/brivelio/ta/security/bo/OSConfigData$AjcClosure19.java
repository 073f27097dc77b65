/*
 * Closure for around advice on setName. It reads the value at state[0], the entity at state[1] and
 * the join point at construction index 2, then returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSConfigData$AjcClosure19 extends AroundClosure {
    public OSConfigData$AjcClosure19(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] closureState = this.state;
        OSConfigData.setName_aroundBody18((OSConfigData) state[1], (String) state[0], (JoinPoint) closureState[2]);
        return null;
    }
}
