/*
 * Lets the around advice of getAliasOfItem run the plain read: run casts args[0] to the partition,
 * takes the join point from state[1] and returns what getAliasOfItem_aroundBody16 reads, the owner
 * or null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs the getAliasOfItem body.
 */
public class OSPartition$AjcClosure17 extends AroundClosure {
    public OSPartition$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSPartition.getAliasOfItem_aroundBody16((OSPartition) args[0], (JoinPoint) state[1]);
    }
}
