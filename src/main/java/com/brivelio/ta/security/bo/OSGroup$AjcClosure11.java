/*
 * Lets around advice proceed into the manages-security setter body, unboxing the boolean from
 * args[0] and taking the group from args[1] and the join point from state[2]; returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure11 extends AroundClosure {
    public OSGroup$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSGroup.setManagesSecurity_aroundBody10((OSGroup) args[1], Conversions.booleanValue(args[0]), (JoinPoint) state[2]);
        return null;
    }
}
