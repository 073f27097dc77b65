/*
 * Lets EntityAspect's around advice perform the real noPasswordAttempts write: run reads the new
 * value from args[0], the entity from args[1] and the join point from state[2].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSSysParameters$AjcClosure11 extends AroundClosure {

    public OSSysParameters$AjcClosure11(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        OSSysParameters ajc$this = (OSSysParameters)args[1];
        int nopasswordattempts = Conversions.intValue(args[0]);
        JoinPoint ajc$tjp = (JoinPoint)state[2];
        OSSysParameters.setNoPasswordAttemptsBody(ajc$this, nopasswordattempts, ajc$tjp);
        // A void write still needs an Object result, so null is returned.
        return null;
    }
}
