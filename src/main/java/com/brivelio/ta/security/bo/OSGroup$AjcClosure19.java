/*
 * Lets around advice proceed into the unique ID setter body: the group comes from args[1], the new
 * String from args[0], the join point from state[2]; returns null.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure19 extends AroundClosure {
    public OSGroup$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSGroup.setUniqueID_aroundBody18((OSGroup) args[1], (String) args[0], (JoinPoint) state[2]);
        return null;
    }
}
