/*
 * Lets around advice on OSComponentInstance.getFileSize run the real body. run takes the entity
 * from state[0] and the join point from construction state, then boxes the long result.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSComponentInstance$AjcClosure9 extends AroundClosure {
    public OSComponentInstance$AjcClosure9(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // The array from construction is {entity, joinPoint}, so the join point is at index 1
        // while the target comes from the run argument.
        Object[] closureState = this.state;
        return Conversions.longObject(OSComponentInstance.getFileSize_aroundBody8((OSComponentInstance) state[0], (JoinPoint) closureState[1]));
    }
}
