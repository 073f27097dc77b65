/*
 * Lets around advice proceed into the can-access-all setter body: the boolean is unboxed from
 * args[0], the group comes from args[1] and the join point from state[2]; returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure3 extends AroundClosure {
    public OSGroup$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSGroup.setCanAccessAll_aroundBody2((OSGroup) args[1], Conversions.booleanValue(args[0]), (JoinPoint) state[2]);
        return null;
    }
}
