/*
 * Lets around advice proceed into the group description setter body: the group comes from args[1],
 * the String from args[0] and the join point from state[2].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure7 extends AroundClosure {
    public OSGroup$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSGroup.setDescription_aroundBody6((OSGroup) args[1], (String) args[0], (JoinPoint) state[2]);
        return null;
    }
}
