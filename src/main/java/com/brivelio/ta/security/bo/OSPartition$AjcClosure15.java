package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs the setProfile body: args[0] is the new profile, args[1] the target.
 */
public class OSPartition$AjcClosure15 extends AroundClosure {
    public OSPartition$AjcClosure15(Object[] args) {
        super(args);
    }

    /**
     * Reads the join point from state[2], as setProfile built it. Always returns null because the
     * setter has no result.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        OSPartition.setProfile_aroundBody14((OSPartition) args[1], (String) args[0], (JoinPoint) state[2]);
        return null;
    }
}
