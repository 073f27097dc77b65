/*
 * Unlike the accessor closures, run ignores its args and takes the group, the String argument and
 * the join point from state[0..2], then boxes the accessToAction result.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure25 extends AroundClosure {
    public OSGroup$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.booleanObject(OSGroup.accessToAction_aroundBody24((OSGroup) state[0], (String) state[1], (JoinPoint) state[2]));
    }
}
