/*
 * Wraps a setOwnerTo call for around advice. run ignores its own arguments, unpacks the two
 * partitions, Workspace and join point captured at construction, and boxes the boolean result.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.persistence.Workspace;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSPartition$AjcClosure21 extends AroundClosure {
    public OSPartition$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.booleanObject(OSPartition.setOwnerTo_aroundBody20((OSPartition) state[0], (OSPartition) state[1], (Workspace) state[2], (JoinPoint) state[3]));
    }
}
