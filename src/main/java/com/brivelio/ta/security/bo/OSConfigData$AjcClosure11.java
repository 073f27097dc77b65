/*
 * Closure for around advice on setEnv. Arguments arrive as {value, entity}, the reverse of the
 * construction array {entity, value, joinPoint}, and run returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSConfigData$AjcClosure11 extends AroundClosure {
    public OSConfigData$AjcClosure11(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] closureState = this.state;
        OSConfigData.setEnv_aroundBody10((OSConfigData) state[1], (String) state[0], (JoinPoint) closureState[2]);
        return null;
    }
}
