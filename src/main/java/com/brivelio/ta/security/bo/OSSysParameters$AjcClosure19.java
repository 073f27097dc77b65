/*
 * Lets EntityAspect's around advice perform the real passwordWarningDays write, reading the new
 * value from args[0], the entity from args[1] and the join point from state[2].
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSSysParameters$AjcClosure19 extends AroundClosure {

    public OSSysParameters$AjcClosure19(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        OSSysParameters ajc$this = (OSSysParameters)args[1];
        int passwordwarningdays = Conversions.intValue(args[0]);
        JoinPoint ajc$tjp = (JoinPoint)state[2];
        OSSysParameters.setPasswordWarningDaysBody(ajc$this, passwordwarningdays, ajc$tjp);
        // A void write has no result, so null fills run's Object return.
        return null;
    }
}
