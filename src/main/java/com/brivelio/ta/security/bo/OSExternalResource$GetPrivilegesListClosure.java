/*
 * Lets around advice proceed to the privileges list read in getPrivilegesListBody, and returns the
 * list as an Object.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for the getPrivilegesList method
 */
public class OSExternalResource$GetPrivilegesListClosure extends AroundClosure {
	
    public OSExternalResource$GetPrivilegesListClosure(Object args[]) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The entity is args[0] of the proceed call, and the JoinPoint is state[1] from the
        // two-entry array built in getPrivilegesList.
        return OSExternalResource.getPrivilegesListBody((OSExternalResource) args[0], (JoinPoint) state[1]);
    }
}
