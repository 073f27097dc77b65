package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs the setDstSession body: args[0] is the new value, args[1] the target.
 */
public class OSApplicationLink$AjcClosure19 extends AroundClosure {
    public OSApplicationLink$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Only the join point is read from the captured state {target, value, point}. The value
        // and target come from the arguments the advice proceeds with.
        OSApplicationLink.setDstSession_aroundBody18((OSApplicationLink) args[1], (String) args[0], (JoinPoint) state[2]);
        return null;
    }
}
