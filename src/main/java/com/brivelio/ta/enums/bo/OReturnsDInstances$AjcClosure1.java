/*
 * Lets the entity aspect's around advice go on to the display-order read: run takes the entity
 * from args[0] and the join point from captured state index 1, and boxes the int result.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure for {@link OReturnsDInstances#getDInstDOrder()}.
 */
public class OReturnsDInstances$AjcClosure1 extends AroundClosure {
    public OReturnsDInstances$AjcClosure1(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return Conversions.intObject(OReturnsDInstances.getDInstDOrder_aroundBody0((OReturnsDInstances) args[0],
                (JoinPoint) state[1]));
    }
}
