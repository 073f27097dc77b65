/*
 * Closure for around advice on getIsProfile. It reads the primitive through
 * getIsProfile_aroundBody12 and boxes it, because run must return an Object.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSConfigData$AjcClosure13 extends AroundClosure {
    public OSConfigData$AjcClosure13(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] closureState = this.state;
        return Conversions.booleanObject(OSConfigData.getIsProfile_aroundBody12((OSConfigData) state[0], (JoinPoint) closureState[1]));
    }
}
