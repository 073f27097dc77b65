/*
 * Closure for proceeding into the manages-security getter body: the group comes from args[0], the
 * join point from state[1], and the boolean result is boxed.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure9 extends AroundClosure {
    public OSGroup$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.booleanObject(OSGroup.getManagesSecurity_aroundBody8((OSGroup) args[0], (JoinPoint) state[1]));
    }
}
