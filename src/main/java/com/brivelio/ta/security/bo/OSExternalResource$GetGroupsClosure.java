/*
 * Lets around advice proceed to getGroupsBody, and boxes its boolean result for the advice.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.ListHolder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
* Around closure for the getGroups method
*/
public class OSExternalResource$GetGroupsClosure extends AroundClosure {
	
    public OSExternalResource$GetGroupsClosure(Object args[]) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every value is read from state, the array built in getGroups in the order entity,
        // relType, holder, JoinPoint, so the args given to run are not used and that order must
        // stay fixed.
        return Conversions.booleanObject(OSExternalResource.getGroupsBody((OSExternalResource) state[0],
                Conversions.longValue(state[1]), (ListHolder) state[2], (JoinPoint) state[3]));
    }
}
