/*
 * Lets EntityAspect's around advice run the real noPasswordAttempts read, taking the entity from
 * args[0] and the join point from state[1], stored by getNoPasswordAttempts.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSSysParameters$AjcClosure9 extends AroundClosure {

    public OSSysParameters$AjcClosure9(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        OSSysParameters ajc$this = (OSSysParameters)args[0];
        JoinPoint ajc$tjp = (JoinPoint)state[1];
        // Boxed to fit run's Object return; the getter unboxes it.
        return Conversions.intObject(OSSysParameters.getNoPasswordAttemptsBody(ajc$this, ajc$tjp));
    }
}
