/*
 * Lets EntityAspect's around advice on getName reach the field: run takes the entity from args[0]
 * and the join point from saved state, then returns getName_aroundBody0's result.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSSysVar$AjcClosure1 extends AroundClosure
{

    public OSSysVar$AjcClosure1(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = state;
        OSSysVar entity = (OSSysVar)args[0];
        // Index 1 matches the state array { this, point } that OSSysVar.getName builds.
        JoinPoint joinPoint = (JoinPoint)closureState[1];
        return OSSysVar.getName_aroundBody0(entity, joinPoint);
    }
}
