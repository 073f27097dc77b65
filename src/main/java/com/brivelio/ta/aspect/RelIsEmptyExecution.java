/*
 * Helpers for advice around a relationship's isEmpty check. executeProceedNeeded tells the advice
 * to run the original method when framework aspects are off or no relationship name resolves.
 * Otherwise isRelEmpty answers through EntityAspectHelper, using the relationship name taken from
 * the join point.
 */
package com.brivelio.ta.aspect;

import com.brivelio.ta.bo.BusinessEntity;

import org.aspectj.lang.JoinPoint;

public
class RelIsEmptyExecution {
    RelIsEmptyExecution() {}

    static
    boolean executeProceedNeeded( JoinPoint thisJoinPoint, BusinessEntity invokedObject ) {
        final boolean executeTaAspects = EntityAspectHelper.isExecuteTaAspects();
        final boolean relNameIsNull = EntityAspectHelper.isRelNameNull(thisJoinPoint, invokedObject);

        return (!executeTaAspects || relNameIsNull);
    }

    static
    boolean isRelEmpty(JoinPoint thisJoinPoint, BusinessEntity invokedObject) {
        String relName = EntityAspectHelper.getRelName(thisJoinPoint, invokedObject);

        return EntityAspectHelper.isRelEmpty( relName, invokedObject );
    }
}
