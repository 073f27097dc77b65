/*
 * Closure for getRelatedGroups; run ignores its args, takes the group, the ListHolder and the join
 * point from state[0..2], and boxes the boolean result.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.ListHolder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure31 extends AroundClosure {
    public OSGroup$AjcClosure31(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.booleanObject(OSGroup.getRelatedGroups_aroundBody30((OSGroup) state[0], (ListHolder) state[1], (JoinPoint) state[2]));
    }
}
