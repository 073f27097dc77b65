/*
 * Lets EntityAspect's around advice on getValue reach the field: run takes the entity from args[0]
 * and the join point from saved state, then returns getValue_aroundBody4's result.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSSysVar$AjcClosure5 extends AroundClosure
{

    public OSSysVar$AjcClosure5(Object args[])
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object closureState[] = state;
        OSSysVar entity = (OSSysVar)args[0];
        // Index 1 matches the state array { this, point } that OSSysVar.getValue builds.
        JoinPoint joinPoint = (JoinPoint)closureState[1];
        return OSSysVar.getValue_aroundBody4(entity, joinPoint);
    }
}
