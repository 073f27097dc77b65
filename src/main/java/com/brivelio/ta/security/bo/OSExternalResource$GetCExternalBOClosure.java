/*
 * Lets around advice proceed to the getC_ExternalBO field read, and boxes the long result because
 * run must return an Object.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure for the getC_ExternalBO method
 */
public class OSExternalResource$GetCExternalBOClosure extends AroundClosure {
	
    public OSExternalResource$GetCExternalBOClosure(Object args[]) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Takes the entity from args[0] of the proceed call and the JoinPoint from state[1], the
        // second entry of the array built in getC_ExternalBO.
        return Conversions
                .longObject(OSExternalResource.getC_ExternalBOBody((OSExternalResource) args[0], (JoinPoint) state[1]));
    }
}
