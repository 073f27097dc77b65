/*
 * Lets around advice proceed to getPrivilegeHoldersBody, and boxes its boolean result for the
 * advice.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.ListHolder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure for the getPrivilegeHolders method
 */
public class OSExternalResource$GetPrivilegeHoldersClosure extends AroundClosure {
	
    public OSExternalResource$GetPrivilegeHoldersClosure(Object args[]) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // All seven values come from state, not args. They are the entity, the short, long, long
        // and short arguments unboxed through Conversions, the holder, then the JoinPoint. This
        // matches the array order in getPrivilegeHolders, and reordering either side passes wrong
        // values or fails a cast.
        return Conversions.booleanObject(OSExternalResource.getPrivilegeHoldersBody(
                (OSExternalResource) state[0], Conversions.shortValue(state[1]), Conversions.longValue(state[2]),
                Conversions.longValue(state[3]), Conversions.shortValue(state[4]), (ListHolder) state[5],
                (JoinPoint) state[6]));
    }
}
