/*
 * Lets the entity aspect's around advice go on to the name write: run takes the entity from
 * args[1], the new name from args[0] and the join point from captured state index 2, then returns
 * null.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for {@link OReturnsDInstances#setDInstName(String)}.
 */
public class OReturnsDInstances$AjcClosure11 extends AroundClosure {
    public OReturnsDInstances$AjcClosure11(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        OReturnsDInstances.setDInstName_aroundBody10((OReturnsDInstances) args[1], (String) args[0],
                (JoinPoint) state[2]);
        return null;
    }
}
