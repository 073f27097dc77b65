package com.brivelio.ta.aspect;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.util.LogUtils;

import java.lang.reflect.Field;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * call-back method inserted into BOs when user calls a getter
 */
public class AroundGetterExecution {
	
	/**
	 * Package-private and empty: only static members are used.
	 */
	AroundGetterExecution() {
	    // There are no instances of this class.
	}
	
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(AroundGetterExecution.class.getName()));
    
    /**
     * Executed When ajc compiler detects execution of a getter
     *  
     * @param thisJoinPoint  -
     *            metadata containing arguments and name of the property
     *            
     * @param pojo -
     *            object instance being invoked            
     * 
     */
   
    static boolean before(final JoinPoint thisJoinPoint, final BusinessEntity pojo ) {
    	
        // skip all processing when TA aspects are switched off
    	if ( !EntityAspectHelper.isExecuteTaAspects())
    	{
    	    EntityAspectHelper.logSkippingTaAspects();
    		return false;
    	}
    	
        String propertyName = EntityAspectHelper.getPropertyName(thisJoinPoint);
        String propertyClassName = pojo.getClass().getName();
    	if (LOGGER.isDebugEnabled())
    	{
    	    LOGGER.debug("Around getter : " + propertyClassName + "." + thisJoinPoint.getStaticPart().getSignature().getName());
    	}
            
        // Stop processing if not-there or transient or a relationship
        // Only real fields are important
    	Signature methodSig = thisJoinPoint.getSignature();
        // Only getters backed by a supported, non-transient field are intercepted; anything else
        // is left untouched.
        final Field propertyField = ClassResolver.getField(methodSig.getDeclaringType(), propertyName);
        if (!EntityAspectHelper.isSupportedNonTransientField(propertyField))
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Non-framework method detected: skipping for : "  + propertyClassName + "." + propertyName);
            }
            return false;
        }
        
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("getterExecution:(around) : "  + propertyClassName + "." + propertyName);
        }
        
        // Let the entity manager prepare the persistent state before it is read
        Factory.getBusinessEntityManager().preAccessPersistentState(pojo.ref());

        return true;        
    }

    /**
     * Post-processes a getter's result: a null becomes a substitute value for the return type, is
     * written back, and the access is recorded before returning.
     */
    static Object after( final JoinPoint thisJoinPoint,
						 final BusinessEntity pojo,  Object objVal )
    {
        String propertyClassName = pojo.getClass().getName();
        String propertyName = EntityAspectHelper.getPropertyName(thisJoinPoint);
        logObjValFromAroundGetterExecution(propertyName, propertyClassName, objVal);
        MethodSignature methodSignature = (MethodSignature) thisJoinPoint.getStaticPart().getSignature();
        // If we got a null value (which could mean not fetched, or really no value there) so convert to some suitable substitution like
        // zero, empty, min date
        // But case is: we try and set the value back into this entity, so it does not inadvertently look like there is no value in the database
        if (objVal == null)
        {
            // May still return null, in which case nothing is written back and null is returned.
            objVal = EntityAspectHelper.convertToAppropriateNullValue (objVal, methodSignature.getReturnType(), propertyName, pojo.getClassId(), pojo);
            if (objVal != null)
            {
                // Write the substituted value back to the entity
                final Field field = ClassResolver.getField(pojo, propertyName);
                try {
                    // A failed write is logged only; the substituted value is still returned to
                    // the caller.
                    field.set(pojo, objVal);
                } catch (final Exception e) {
                    LOGGER.error("getterExecution:(around) : "  + propertyClassName + "." + propertyName + " - Failed to set field." , e);
                }
            }
        }

        // Runs for every value, including null, after any substitution.
        pojo.preAttributeAccess(Logger.getLogger(LogUtils.loggerNameBOAccess(thisJoinPoint.getTarget().getClass().getName())), LOGGER, propertyName,
                objVal);

        return objVal;
    }

    /**
     * Logs the returned value only when debug is on; outside dev mode a non-null value is shown as
     * "<scrubbed>" so data values stay out of logs.
     */
    private static void logObjValFromAroundGetterExecution(String propertyName, String propertyClassName,
            Object objVal)
    {
        if (!LOGGER.isDebugEnabled())
        {
            return;
        }
        
        final boolean devMode = LogUtils.isDevMode();
        StringBuilder debugMsg = new StringBuilder();
        debugMsg.append("getterExecution:(around) : ").append(propertyClassName);
        debugMsg.append(".").append(propertyName);
        debugMsg.append(" - returned [");

        if (devMode) 
        {
            debugMsg.append(( objVal != null) ? objVal : "<null>");
        }
        else
        {
            debugMsg.append(( objVal != null) ? "<scrubbed>" : "<null>");
        }

        debugMsg.append("]");

        LOGGER.debug(debugMsg.toString());
    }
}
