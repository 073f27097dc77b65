/*
 * Closure for around advice on getXmlData. It returns the field through getXmlData_aroundBody20,
 * using the entity found at state[0].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSConfigData$AjcClosure21 extends AroundClosure {
    public OSConfigData$AjcClosure21(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] closureState = this.state;
        return OSConfigData.getXmlData_aroundBody20((OSConfigData) state[0], (JoinPoint) closureState[1]);
    }
}
