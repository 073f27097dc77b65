/*
 * Lets around advice proceed to the c_ExternalBO assignment; run returns null because the setter
 * is void.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure for the setC_ExternalBO method
 */
public class OSExternalResource$SetCExternalBOClosure extends AroundClosure {
	
    public OSExternalResource$SetCExternalBOClosure(Object args[]) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Here args[0] is the new value and args[1] is the entity, the reverse of the getter
        // closures. The JoinPoint is state[2] from the setter's three-entry array.
        OSExternalResource.setC_ExternalBOBody((OSExternalResource) args[1], Conversions.longValue(args[0]),
                (JoinPoint) state[2]);
        return null;
    }
}
