package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs the generateUniqueId body with the target taken from its captured state.
 */
public class OSApplicationLink$AjcClosure25 extends AroundClosure {
    public OSApplicationLink$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target and the join point both come from the captured state {target, point}. The run
        // arguments are not read at all.
        return OSApplicationLink.generateUniqueId_aroundBody24((OSApplicationLink) state[0], (JoinPoint) state[1]);
    }
}
