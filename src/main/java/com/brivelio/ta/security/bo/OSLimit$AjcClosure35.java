/*
 * Around closure for setMoney: run casts args[0] to Money and args[1] to the OSLimit target, adds
 * the join point from state[2], and returns null.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.kernel.Money;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSLimit$AjcClosure35 extends AroundClosure {
    public OSLimit$AjcClosure35(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSLimit.setMoney_aroundBody34((OSLimit) args[1], (Money) args[0], (JoinPoint) state[2]);
        return null;
    }
}
