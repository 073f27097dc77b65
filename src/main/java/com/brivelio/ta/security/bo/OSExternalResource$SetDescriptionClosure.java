/*
 * Lets around advice proceed to the description assignment; run returns null because the setter is
 * void.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for the setDescription method
 */
public class OSExternalResource$SetDescriptionClosure extends AroundClosure {
	
    public OSExternalResource$SetDescriptionClosure(Object args[]) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The new String comes from args[0] and the entity from args[1] of the proceed call, and
        // the JoinPoint from state[2] of the setter's array.
        OSExternalResource.setDescriptionBody((OSExternalResource) args[1], (String) args[0], (JoinPoint) state[2]);
        return null;
    }
}
