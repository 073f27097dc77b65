/*
 * Wraps a hasOwner call for around advice. run ignores its own arguments, reads the partition and
 * join point from captured state, and boxes the boolean result.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSPartition$AjcClosure23 extends AroundClosure {
    public OSPartition$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.booleanObject(OSPartition.hasOwner_aroundBody22((OSPartition) state[0], (JoinPoint) state[1]));
    }
}
