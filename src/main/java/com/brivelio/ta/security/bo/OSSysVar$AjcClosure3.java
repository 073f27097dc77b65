/*
 * Lets EntityAspect's around advice on setName perform the write: run takes the new name from
 * args[0] and the entity from args[1], then stores through setName_aroundBody2.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSSysVar$AjcClosure3 extends AroundClosure
{

    public OSSysVar$AjcClosure3(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = state;
        String name = (String)args[0];
        OSSysVar entity = (OSSysVar)args[1];
        // Index 2 matches the state array { this, name, point } that OSSysVar.setName builds.
        JoinPoint joinPoint = (JoinPoint)closureState[2];
        OSSysVar.setName_aroundBody2(entity, name, joinPoint);
        return null;
    }
}
