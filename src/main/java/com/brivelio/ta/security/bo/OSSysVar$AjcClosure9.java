/*
 * Lets EntityAspect's around advice on getEnvironmentItem reach the field: run takes the entity
 * from args[0] and returns the environment through getEnvironmentItem_aroundBody8.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSSysVar$AjcClosure9 extends AroundClosure
{

    public OSSysVar$AjcClosure9(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = state;
        OSSysVar entity = (OSSysVar)args[0];
        // Index 1 matches the state array { this, point } that OSSysVar.getEnvironmentItem builds.
        JoinPoint joinPoint = (JoinPoint)closureState[1];
        return OSSysVar.getEnvironmentItem_aroundBody8(entity, joinPoint);
    }
}
