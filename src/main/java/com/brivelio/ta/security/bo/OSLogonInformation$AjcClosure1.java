/*
 * Around closure for getLogOnTime: when the advice proceeds, run reads the entity from args[0] and
 * the join point from state[1] and returns the stored time.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSLogonInformation$AjcClosure1 extends AroundClosure {
    public OSLogonInformation$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSLogonInformation.getLogOnTime_aroundBody0((OSLogonInformation) args[0], (JoinPoint) state[1]);
    }
}
