package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs the setSrcSession body: args[0] is the new value, args[1] the target.
 */
public class OSApplicationLink$AjcClosure15 extends AroundClosure {
    public OSApplicationLink$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Only the join point is read from the captured state {target, value, point}. The value
        // and target come from the arguments the advice proceeds with.
        OSApplicationLink.setSrcSession_aroundBody14((OSApplicationLink) args[1], (String) args[0], (JoinPoint) state[2]);
        return null;
    }
}
