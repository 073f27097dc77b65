/*
 * Decides whether EntityAspect times and logs a public entity method, which it does only when TA
 * aspects are enabled and isRelNameNull holds for the target.
 */
package com.brivelio.ta.aspect;

import com.brivelio.ta.bo.BusinessEntity;

import org.aspectj.lang.JoinPoint;

public class NonFrameworkEntityMethodExecution
{
    NonFrameworkEntityMethodExecution(){
        
    }
// END NonFrameworkEntityMethodExecution()
    
    static boolean performLogExitMethodAndTime(JoinPoint thisJoinPoint)
    {
        // When aspects are disabled, the skip is logged and the method runs untimed.
        if (!EntityAspectHelper.isExecuteTaAspects() )
        {
            EntityAspectHelper.logSkippingTaAspects();
            return false;
        }
        
        BusinessEntity invokedObject = (BusinessEntity) thisJoinPoint.getTarget();
        boolean relNameIsNull = EntityAspectHelper.isRelNameNull(thisJoinPoint, invokedObject);
        if (relNameIsNull)
        {
            return true;
        }
        return false;
    }
// END performLogExitMethodAndTime()

}
