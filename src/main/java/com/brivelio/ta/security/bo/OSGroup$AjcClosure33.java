/*
 * Closure for travContainedUsers; run ignores its args, takes the group, the ListHolder and the
 * join point from state[0..2], and boxes the boolean result.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.ListHolder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure33 extends AroundClosure {
    public OSGroup$AjcClosure33(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.booleanObject(OSGroup.travContainedUsers_aroundBody32((OSGroup) state[0], (ListHolder) state[1], (JoinPoint) state[2]));
    }
}
