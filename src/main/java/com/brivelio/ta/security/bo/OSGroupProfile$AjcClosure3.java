/*
 * Lets around advice proceed into the group profile description setter body: the profile comes
 * from args[1], the String from args[0] and the join point from state[2].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("serial")
public class OSGroupProfile$AjcClosure3 extends AroundClosure {
    public OSGroupProfile$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSGroupProfile.setDescription_aroundBody2((OSGroupProfile) args[1], (String) args[0], (JoinPoint) state[2]);
        return null;
    }
}
