/*
 * Closure for around advice on setXmlData. It writes state[0] into the entity at state[1], with
 * the join point taken from construction index 2.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSConfigData$AjcClosure23 extends AroundClosure {
    public OSConfigData$AjcClosure23(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] closureState = this.state;
        OSConfigData.setXmlData_aroundBody22((OSConfigData) state[1], (String) state[0], (JoinPoint) closureState[2]);
        return null;
    }
}
