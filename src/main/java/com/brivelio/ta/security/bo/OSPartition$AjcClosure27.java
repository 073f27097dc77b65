/*
 * Wraps a getAliasNames call for around advice. run takes the partition from its own arguments and
 * the join point from captured state index 1.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSPartition$AjcClosure27 extends AroundClosure {
    public OSPartition$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return OSPartition.getAliasNames_aroundBody26((OSPartition) args[0], (JoinPoint) state[1]);
    }
}
