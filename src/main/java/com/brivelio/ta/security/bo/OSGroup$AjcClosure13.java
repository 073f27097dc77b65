/*
 * Closure for proceeding into the manages-workflow getter body: the group comes from args[0], the
 * join point from state[1], and the primitive boolean result is boxed for run.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure13 extends AroundClosure {
    public OSGroup$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.booleanObject(OSGroup.getManagesWorkflow_aroundBody12((OSGroup) args[0], (JoinPoint) state[1]));
    }
}
