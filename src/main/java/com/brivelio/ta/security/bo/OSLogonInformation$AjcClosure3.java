/*
 * Around closure for setLogOnTime: run casts args[0] to the new DateTime and args[1] to the
 * entity, takes the join point from state[2], stores the value and returns null.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.util.DateTime;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSLogonInformation$AjcClosure3 extends AroundClosure {
    public OSLogonInformation$AjcClosure3(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSLogonInformation.setLogOnTime_aroundBody2((OSLogonInformation) args[1], (DateTime) args[0], (JoinPoint) state[2]);
        return null;
    }
}
