/*
 * Runs the plain getProfile read for the around advice: run casts args[0] to the partition and
 * passes the join point kept at state[1] to OSPartition.getProfile_aroundBody12, returning the
 * profile field.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs the getProfile body.
 */
public class OSPartition$AjcClosure13 extends AroundClosure {
    public OSPartition$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSPartition.getProfile_aroundBody12((OSPartition) args[0], (JoinPoint) state[1]);
    }
}
