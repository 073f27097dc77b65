/*
 * Lets around advice proceed into the manages-workflow setter body: the boolean is unboxed from
 * args[0], the group comes from args[1] and the join point from state[2]; returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure15 extends AroundClosure {
    public OSGroup$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSGroup.setManagesWorkflow_aroundBody14((OSGroup) args[1], Conversions.booleanValue(args[0]), (JoinPoint) state[2]);
        return null;
    }
}
