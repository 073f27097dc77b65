/*
 * Lets EntityAspect's around advice on setValue perform the write: run takes the new value from
 * args[0] and the entity from args[1], then stores through setValue_aroundBody6.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSSysVar$AjcClosure7 extends AroundClosure
{

    public OSSysVar$AjcClosure7(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = state;
        String value = (String)args[0];
        OSSysVar entity = (OSSysVar)args[1];
        // Index 2 matches the state array { this, value, point } that OSSysVar.setValue builds.
        JoinPoint joinPoint = (JoinPoint)closureState[2];
        OSSysVar.setValue_aroundBody6(entity, value, joinPoint);
        return null;
    }
}
