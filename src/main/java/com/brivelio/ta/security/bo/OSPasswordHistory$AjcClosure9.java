/*
 * Wraps a getPasswordHistoryItem call for around advice. run takes the record from its own
 * arguments and the join point from captured state index 1.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSPasswordHistory$AjcClosure9 extends AroundClosure {
    public OSPasswordHistory$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSPasswordHistory.getPasswordHistoryItem_aroundBody8((OSPasswordHistory) args[0], (JoinPoint) state[1]);
    }
}
