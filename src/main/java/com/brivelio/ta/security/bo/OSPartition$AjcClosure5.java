/*
 * Wraps a getId call for around advice. run takes the partition from its own arguments and the
 * join point from state index 1, then boxes the int result.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSPartition$AjcClosure5 extends AroundClosure {
    public OSPartition$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(OSPartition.getId_aroundBody4((OSPartition) args[0], (JoinPoint) state[1]));
    }
}
