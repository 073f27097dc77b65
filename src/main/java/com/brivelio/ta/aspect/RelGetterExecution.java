/*
 * Supplies the before and after halves of advice around relationship getters on a business entity.
 * before resolves the relationship name from the join point and looks up its field. It then tells
 * the business entity manager about the pending persistent relationship read and passes the field
 * to EntityAspectHelper.setSingleJavaFieldObject. It returns false only when framework aspects are
 * turned off. after resolves the name again and builds a RelRef for the entity and relationship,
 * then either wraps a many-valued relationship as unmodifiable or passes the getter's own result
 * through.
 */
package com.brivelio.ta.aspect;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.util.LogUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;

public
class RelGetterExecution {
    RelGetterExecution() {}

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(RelGetterExecution.class.getName()));

    static
    boolean before(JoinPoint thisJoinPoint, BusinessEntity invokedObject) {
        if (!EntityAspectHelper.isExecuteTaAspects()) {
            // Skipping business aspects
            // Return immediately; no more processing needed for the advised method
            EntityAspectHelper.logSkippingTaAspects();
            return false;
        }
        // A getter that maps to no relationship still returns true, so the advised method runs but
        // the relationship preparation below is skipped.
        if (EntityAspectHelper.isRelNameNull(thisJoinPoint, invokedObject)) return true;

        final String relName = EntityAspectHelper.getRelName(thisJoinPoint, invokedObject);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("relGettersExecution(around-before) : " + "propertyName=" + relName);
        }

        Field field = ClassResolver.getField(invokedObject, relName);

        // The manager is told of the read before the field object is set on the next step, and the
        // flag passed here is always true.
        Factory.getBusinessEntityManager().preAccessPersistentRelState(invokedObject.ref(), relName, true);

        EntityAspectHelper.setSingleJavaFieldObject(invokedObject, field);

        return true;
    }

    static
    Object after(JoinPoint thisJoinPoint, BusinessEntity invokedObject, Object objVal) {
        final String relName = EntityAspectHelper.getRelName(thisJoinPoint, invokedObject);
        Field field=null;

        // Return vars
        Rel retVal = null;

        // When the join point yields no relationship name, field and retVal stay null, so the
        // wrapping branch below cannot match and objVal is returned unchanged.
        if (relName != null) {
            field = ClassResolver.getField(invokedObject, relName);
            retVal = RelRef.create( invokedObject.ref(), relName );
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
                "relGettersExecution(around-after) : " +
                    "propertyName=" + relName +
                    ", retVal=" + (retVal != null ? retVal : "<null>")
            );
        }

        /* If Collection, make unmodifiable */
        if ( field != null &&
            EntityAspectHelper.hasManyAnnotation(field ) &&
            retVal instanceof Collection) {

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("relGettersExecution(around-after) : " + "properyName=" + relName +
                    ", Wrapping in an immutable list : "
                );
            }

            return Collections.unmodifiableList(retVal);
        }
        // Just return object value if its not a Collection
        return objVal;
    }
}
