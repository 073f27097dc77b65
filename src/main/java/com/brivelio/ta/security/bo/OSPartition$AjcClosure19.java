/*
 * Lets the around advice of getAliasesList run the plain read: run casts args[0] to the partition,
 * takes the join point from state[1] and returns the aliases field via
 * getAliasesList_aroundBody18.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs the getAliasesList body.
 */
public class OSPartition$AjcClosure19 extends AroundClosure {
    public OSPartition$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSPartition.getAliasesList_aroundBody18((OSPartition) args[0], (JoinPoint) state[1]);
    }
}
