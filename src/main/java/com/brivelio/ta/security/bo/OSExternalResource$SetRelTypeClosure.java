/*
 * Lets around advice proceed to the relType assignment; run returns null because the setter is
 * void.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.kernel.TaEnum;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for the setRelType method
 */
public class OSExternalResource$SetRelTypeClosure extends AroundClosure {
	
    public OSExternalResource$SetRelTypeClosure(Object args[]) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The new TaEnum comes from args[0] and the entity from args[1] of the proceed call, and
        // the JoinPoint from state[2] of the array built in setRelType.
        OSExternalResource.setRelTypeBody((OSExternalResource) args[1], (TaEnum) args[0], (JoinPoint) state[2]);
        return null;
    }
}
