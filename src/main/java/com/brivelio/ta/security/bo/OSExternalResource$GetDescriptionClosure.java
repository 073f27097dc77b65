/*
 * Lets around advice proceed to the description read in getDescriptionBody, and passes the String
 * back unchanged.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for the getDescription method
 */
public class OSExternalResource$GetDescriptionClosure extends AroundClosure {
	
    public OSExternalResource$GetDescriptionClosure(Object args[]) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The entity comes from args[0] of the proceed call, and the JoinPoint from state[1] of
        // the array built in getDescription.
        return OSExternalResource.getDescriptionBody((OSExternalResource) args[0], (JoinPoint) state[1]);
    }
}
