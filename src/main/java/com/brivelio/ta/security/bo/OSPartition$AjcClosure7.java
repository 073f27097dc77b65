/*
 * Wraps a setId call for around advice. run unboxes the new id from argument 0 and takes the
 * target partition from argument 1, using the join point in state index 2.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSPartition$AjcClosure7 extends AroundClosure {
    public OSPartition$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSPartition.setId_aroundBody6((OSPartition) args[1], Conversions.intValue(args[0]), (JoinPoint) state[2]);
        return null;
    }
}
