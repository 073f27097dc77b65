package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs the setName body: args[0] is the new name, args[1] the target.
 */
public class OSPartition$AjcClosure11 extends AroundClosure {
    public OSPartition$AjcClosure11(Object[] args) {
        super(args);
    }

    /**
     * The advice passes the value first and the target second. The join point is read from
     * state[2], where setName put it.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        OSPartition.setName_aroundBody10((OSPartition) args[1], (String) args[0], (JoinPoint) state[2]);
        return null;
    }
}
