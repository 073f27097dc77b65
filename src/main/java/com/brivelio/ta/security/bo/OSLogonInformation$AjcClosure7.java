/*
 * Around closure for setToken: run writes the String in args[0] into the entity in args[1], using
 * the join point from state[2], and returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSLogonInformation$AjcClosure7 extends AroundClosure {
    public OSLogonInformation$AjcClosure7(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSLogonInformation.setToken_aroundBody6((OSLogonInformation) args[1], (String) args[0], (JoinPoint) state[2]);
        return null;
    }
}
