/*
 * Lets around advice proceed into the type setter body: the group comes from args[1], the TaEnum
 * value from args[0] and the join point from state[2]; returns null afterwards.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.kernel.TaEnum;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("serial")
public class OSGroup$AjcClosure23 extends AroundClosure {
    public OSGroup$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OSGroup.setType_aroundBody22((OSGroup) args[1], (TaEnum) args[0], (JoinPoint) state[2]);
        return null;
    }
}
