/*
 * Lets around advice proceed to the getI_ExternalBO field read, and boxes the long result because
 * run must return an Object.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure for the getI_ExternalBO method
 */
public class OSExternalResource$GetIExternalBOClosure extends AroundClosure {
	
    public OSExternalResource$GetIExternalBOClosure(Object args[]) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The entity comes from args[0] of the proceed call, and the JoinPoint from state[1], the
        // second entry of the array built in getI_ExternalBO.
        return Conversions
                .longObject(OSExternalResource.getI_ExternalBOBody((OSExternalResource) args[0], (JoinPoint) state[1]));
    }
}
