/*
 * Lets around advice proceed to the relType read in getRelTypeBody, and returns the raw TaEnum.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for the getRelType method
 */
public class OSExternalResource$GetRelTypeClosure extends AroundClosure {
	
    public OSExternalResource$GetRelTypeClosure(Object args[]) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The entity comes from args[0] of the proceed call, and the JoinPoint from state[1] of
        // the array built in getRelType.
        return OSExternalResource.getRelTypeBody((OSExternalResource) args[0], (JoinPoint) state[1]);
    }
}
