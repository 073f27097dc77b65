/*
 * Around closure for getToken: run takes the entity from args[0] and the join point from state[1],
 * then returns the field value from the body.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSLogonInformation$AjcClosure5 extends AroundClosure {
    public OSLogonInformation$AjcClosure5(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSLogonInformation.getToken_aroundBody4((OSLogonInformation) args[0], (JoinPoint) state[1]);
    }
}
