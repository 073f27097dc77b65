package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.DateTime;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs the setCreated body: args[0] is the new value, args[1] the target.
 */
public class OSApplicationLink$AjcClosure23 extends AroundClosure {
    public OSApplicationLink$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Only the join point is read from the captured state {target, value, point}. The new
        // DateTime and the target come from the arguments the advice proceeds with.
        OSApplicationLink.setCreated_aroundBody22((OSApplicationLink) args[1], (DateTime) args[0], (JoinPoint) state[2]);
        return null;
    }
}
