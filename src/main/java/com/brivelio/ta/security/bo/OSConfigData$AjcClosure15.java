/*
 * Closure for around advice on setIsProfile. Conversions.booleanValue unboxes the value found at
 * state[0], and the entity is taken from state[1].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSConfigData$AjcClosure15 extends AroundClosure {
    public OSConfigData$AjcClosure15(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] closureState = this.state;
        OSConfigData.setIsProfile_aroundBody14((OSConfigData) state[1], Conversions.booleanValue(state[0]), (JoinPoint) closureState[2]);
        return null;
    }
}
