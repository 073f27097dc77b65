/*
 * Carries one setter call on a business entity through the around advice, holding the join point,
 * incoming value and target entity. before must run first. It checks that aspects are on and that
 * the property field is a supported non-transient one, notifies the entity manager and reads the
 * field's current value. It also scales Money values and returns whether the setter should run.
 * getS then exposes the possibly scaled and null-converted value. Once the setter has returned,
 * after sets or clears the property's null flag from that value, reading state that before stored
 * in the fields.
 */
package com.brivelio.ta.aspect;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.validation.constraints.PercentageDigits;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

import javax.validation.constraints.Digits;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

public class SetterExecutor {
    private JoinPoint thisJoinPoint;
    private JoinPoint.StaticPart thisJoinPointStaticPart;
    private Object value;
    private BusinessEntity pojo;

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(SetterExecutor.class.getName()));

    private String propertyClassName;
    private MethodSignature methodSig;
    private String methodSignatureName;
    private String propertyName;
    private Field propertyField;
    private Class parameterType;
    private Field parameterField;
    private Object parameterValue;

    public SetterExecutor(JoinPoint thisJoinPoint, JoinPoint.StaticPart thisJoinPointStaticPart, Object value, BusinessEntity pojo) {
        this.thisJoinPoint = thisJoinPoint;
        this.thisJoinPointStaticPart = thisJoinPointStaticPart;
        this.value = value;
        this.pojo = pojo;
    }

    boolean before() {

        if (!EntityAspectHelper.isExecuteTaAspects()) {
            // Skipping business aspects
            // Return immediately; no more processing needed for the advised method
            EntityAspectHelper.logSkippingTaAspects();

            return false;
        }

        // Stored for the later steps: the log methods, scaleIfMoney's parameter type and
        // updatePojoValue's messages all read methodSig.
        methodSig = (MethodSignature) thisJoinPointStaticPart.getSignature();

        beforeLogEntryMethod();

        propertyName = EntityAspectHelper.getPropertyName(thisJoinPoint);

        Class methodSignatureDeclaringType = methodSig.getDeclaringType();
        // The field is looked up on the type that declares the setter, whereas
        // retrieveParameterFieldAndValue looks it up on the runtime class of pojo.
        propertyField = ClassResolver.findField(
                methodSignatureDeclaringType,
                propertyName
        );

        // Returns false before any entity manager notification or field read takes place.
        if (!EntityAspectHelper.isSupportedNonTransientField(propertyField)) {
            logNonFrameworkSetterDetected();
            return false;
        }

        AspectLoggingHelper.logEntryMethod(methodSignatureDeclaringType.getName(),
                methodSig,
                thisJoinPoint.getArgs());

        changePojoState();

        logSetterExecution();

        // Read the current field value so it can be compared with the incoming value
        retrieveParameterFieldAndValue();

        // scale the money if needed.
        scaleIfMoney();
        return updatePojoValue();
    }

    private void beforeLogEntryMethod() {
        // propertyClassName and methodSignatureName are filled only when debug logging is on,
        // which is the only time the later log methods read them.
        if (LOGGER.isDebugEnabled()) {
            propertyClassName = pojo.getClass().getName();
            methodSignatureName = methodSig.getName();
            LOGGER.debug("Around setter : " + propertyClassName + "." + methodSignatureName);
        }
    }

    private void logNonFrameworkSetterDetected() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Non-framework setter detected. Skipping " + propertyClassName + "." + methodSignatureName);
        }
    }

    private void logSetterExecution() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("setterExecution:(around) : " + propertyClassName + "." + methodSignatureName);
        }
    }

    private void changePojoState() {
        // Chooses the transient or persistent pre-change notification from the field's modifiers.
        if (Modifier.isTransient(propertyField.getModifiers())) {
            Factory.getBusinessEntityManager().preChangeTransientState(pojo.ref());
        } else {
            Factory.getBusinessEntityManager().preChangePersistentState(pojo.ref());
        }
    }

    private void retrieveParameterFieldAndValue() {
        // Used to compare old value to new value.
        try {
            parameterField = ClassResolver.getField(pojo.getClass(), propertyName);

            if (parameterField == null) {
                LOGGER.warn(
                        "setterExecution:(around) : " +
                            pojo.getClass().getName() + "." + methodSig.getName() +
                            " - setter doesn't have corresponding field : " + propertyName
                );
            } else {
                // setAccessible lets private fields be read. Any failure in the lookup or read is
                // logged below and leaves parameterValue null, so updatePojoValue then compares
                // against null.
                parameterField.setAccessible(true);
                // Primitive fields will be auto-boxed into their class equivalent.
                parameterValue = parameterField.get(pojo);
            }
        } catch (Throwable t) {
            LOGGER.error(
                    "setterExecution:(around) : " +
                            pojo.getClass().getName() + "." + methodSig.getName() +
                            " -Error reading field : " + propertyName + ". " +
                            (t.getMessage() != null ? t.getMessage() : t.toString()),
                    t);
        }
    }

    private void scaleIfMoney() {
        // The setter body has not run yet, so the incoming money value is scaled here
        // from the field's Digits or PercentageDigits annotation (default scale 2).
        parameterType = methodSig.getParameterTypes()[0];

        // Only the first setter parameter is checked, and Digits takes precedence over
        // PercentageDigits when both are present. Example: a field annotated Digits with fraction
        // 4 scales the incoming Money to 4 places, while an unannotated or unresolved field keeps
        // scale 2.
        if (value != null && parameterType == Money.class) {
            int scale = 2;

            if (parameterField != null) {
                if (parameterField.isAnnotationPresent(Digits.class)) {
                    final Digits digits = parameterField.getAnnotation(Digits.class);
                    scale = digits.fraction();
                } else if (parameterField.isAnnotationPresent(PercentageDigits.class)) {
                    final PercentageDigits percentageDigits =
                            parameterField.getAnnotation(PercentageDigits.class);

                    scale = percentageDigits.fraction();
                }
            }

            value = ((Money) value).scaleMoney(scale);
        }
    }

    private boolean updatePojoValue() {
        // Skip when setting the current value again, unless a non-null value is set
        // on a property that is currently marked as null.
        boolean settingToCurrentValue = Objects.equals(value, parameterValue);

        // Net effect: when old and new values are equal, this returns false unless the new value
        // is non-null and the property is currently flagged null. Example: the field holds 5 and 5
        // is set again. If the property is flagged null, processing continues so after can clear
        // the flag; otherwise false is returned and the setter is skipped.
        if ( settingToCurrentValue) {
            if ( !settingToCurrentValue
                    || value == null
                    || !pojo.isNull(propertyName, false)) {
                // Don't process as already set to same value and correct null value (for setting null)
                return false;
            }
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
                    "setterExecution:(around) : " +
                            propertyClassName + "." + methodSignatureName
                            + ". Setting to new value");
        }

        // The null conversion runs after the equality check, so that comparison used the raw
        // value. The original value recorded is the one read before the setter ran.
        BusinessEntityInternal.preChangePersistentState(pojo);

        // Convert the value to the appropriate null value for the property type
        value = EntityAspectHelper.convertToAppropriateNullValue(value, parameterType, propertyName,
                ((BusinessEntity) thisJoinPoint.getTarget()).getClassId(), pojo);

        // Record the original value of the property
        BusinessEntityInternal.updateOriginalValue(pojo, propertyName, parameterValue);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("setterExecution:(around): proceed()'ing to set..");
            LOGGER.debug("setterExecution:(around), Calling : " + propertyClassName + "." + methodSignatureName);
        }

        return true;
    }

    void after() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("setterExecution:(around), Returned from : " + propertyClassName + "." + methodSignatureName);
        }

        final boolean isDateTime = (parameterType == DateTime.class);

        // A DateTime equal to the low date counts as null. Example: setting DateTime.getLowDate()
        // marks the property null, while any other non-null value clears the flag.
        if (value != null && (!isDateTime || !(value.equals(DateTime.getLowDate())))) {
            pojo.clearNull(propertyName);
        } else {
            BusinessEntityInternal.setNull(pojo, propertyName, false);
        }
    }

    /**
     * Returns the value as before left it, after any scaling and null conversion, so it can differ
     * from the value given to the constructor.
     */
    Object getS() {
        return value;
    }
}
