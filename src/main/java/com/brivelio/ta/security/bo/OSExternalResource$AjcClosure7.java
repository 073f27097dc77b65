/*
 * Lets around advice proceed into the description setter body: run passes the target from args[1],
 * the value from args[0] and the join point from state[2], then returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("serial")
public class OSExternalResource$AjcClosure7 extends AroundClosure {
    public OSExternalResource$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSExternalResource.setDescription_aroundBody6((OSExternalResource) args[1], (String) args[0], (JoinPoint) state[2]);
        return null;
    }
}
