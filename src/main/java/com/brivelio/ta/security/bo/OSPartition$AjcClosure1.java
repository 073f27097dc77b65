package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Closure that runs the getEnabled body; the boolean result is boxed.
 */
public class OSPartition$AjcClosure1 extends AroundClosure {
    public OSPartition$AjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * Returns the aspect's result as an Object. getEnabled put the join point in state[1], and
     * args[0] is the partition the advice proceeds with.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.booleanObject(OSPartition.getEnabled_aroundBody0((OSPartition) args[0], (JoinPoint) state[1]));
    }
}
