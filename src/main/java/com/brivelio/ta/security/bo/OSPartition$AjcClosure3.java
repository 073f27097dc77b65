/*
 * Wraps a setEnabled call for around advice. run reads the new flag from argument 0 and the target
 * partition from argument 1, takes the join point from state, and returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSPartition$AjcClosure3 extends AroundClosure {
    public OSPartition$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSPartition.setEnabled_aroundBody2((OSPartition) args[1], Conversions.booleanValue(args[0]), (JoinPoint) state[2]);
        return null;
    }
}
