package com.brivelio.ta.aspect;

import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.logging.TaLogger;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.aspectj.lang.reflect.MethodSignature;

/**
 * Helper class for logging entry and exit information to/from methods
 */
public class AspectLoggingHelper {
    
	/**
	 * Package-private and empty: only static members are used.
	 */
	AspectLoggingHelper() {
	    // There are no instances of this class.
	}
	
    /**
     * prepare the 'entering method' string for logging
     * @param loggerName
     * @param methodSignature
     * @param arguments
     */
    static void logEntryMethod(final String loggerName, final MethodSignature methodSignature, Object[] arguments) {
        
        // The logger is looked up again at line 326; both lookups use the same name.
        if (TaLogger.getLogger(loggerName).isDebugEnabled())
        {
            final String methodName = methodSignature.getMethod().getName();
            final Class<?>[] parameterTypes = methodSignature.getParameterTypes();
            final String[] parameterNames = methodSignature.getParameterNames();
            
            // method args (if any) come back blatting Rel objects containing beans
            // so we need to tactfully get rid of stuff we dont want polluting our debug info
            
            StringBuffer messageBuffer = new StringBuffer(">> Entering method ");
            messageBuffer.append(methodName).append("(");
            
            // add Bean parameter being passed into method to log buffer
            // must be treated differently if it is a ref type or a rel
            messageBuffer = prepareLogInputParameters(messageBuffer, parameterTypes, parameterNames, arguments);
            
            messageBuffer.append(")");
            
            TaLogger.getLogger(loggerName).debug(messageBuffer.toString());
        }
    }

    /**
     * finish logging method exit calls
     * @param loggerName
     * @param methodSignature
     * @param arguments
     * @param returnValue
     * @param time
     */
    static void logExitMethodAndTime(final String loggerName, final MethodSignature methodSignature, Object[] arguments, Object returnValue, long time) {
        
        if (TaLogger.getLogger(loggerName).isDebugEnabled())
        {
            final String methodName = methodSignature.getMethod().getName();
            final Class<?>[] parameterTypes = methodSignature.getParameterTypes();
            final String[] parameterNames = methodSignature.getParameterNames();
            
            // method args (if any) come back blatting Rel objects containing beans
            // so we need to tactfully get rid of stuff we dont want polluting our debug info
            
            StringBuffer messageBuffer = new StringBuffer(">>");
            messageBuffer.append(" {executionTime:").append(time).append("ms}, Exiting method ");
            messageBuffer.append(methodName).append("(");
            
            // add Bean parameter being passed into method to log buffer
            // must be treated differently if it is a ref type or a rel
            messageBuffer = prepareLogInputParameters(messageBuffer, parameterTypes, parameterNames, arguments);
            
            messageBuffer.append(")");            
            
            // include the return value in the log if there is a return data type and it isnt void 
            if (methodSignature.getReturnType() != null &&
                methodSignature.getReturnType() != void.class &&
                methodSignature.getReturnType() != Void.class)
            {
                messageBuffer.append(", returnObject: {");
                // false: no trailing ", " after the single return value.
                messageBuffer = prepareLogForSingleArgument(messageBuffer, methodSignature.getReturnType(), "value", returnValue, false);
                messageBuffer.append("}");
            }
            
            TaLogger.getLogger(loggerName).debug(messageBuffer.toString());
        }
    }
    
    /**
     * make up the input parameters section of the log
     * @param messageBuffer
     * @param parameterTypes
     * @param parameterNames
     * @param arguments
     * @return
     */
    private static StringBuffer prepareLogInputParameters(StringBuffer messageBuffer, final Class<?>[] parameterTypes, final String[] parameterNames, Object[] arguments) {
        for(int idx=0; idx < parameterTypes.length; idx++) {
            
            Class parameterType = parameterTypes[idx];
            String parameterName = parameterNames[idx];
            Object arg = arguments[idx];
            
            // A delimiter follows every argument but the last, e.g. three parameters give "a=1,
            // b=2, c=3".
            messageBuffer = prepareLogForSingleArgument(messageBuffer, parameterType, parameterName, arg, (idx < (parameterTypes.length-1)));
        }
        return messageBuffer;
    }
    
    /**
     * make up each paramter value for log
     * @param messageBuffer
     * @param parameterType
     * @param parameterName
     * @param arg
     * @param printDelimiter
     * @return
     */
    private static StringBuffer prepareLogForSingleArgument(StringBuffer messageBuffer, Class<?> parameterType, String parameterName, Object arg, boolean printDelimiter) {
        if (arg instanceof TaBusinessEntity) {
            // prepare a ref from the bean
            arg = ((TaBusinessEntity)arg).getOid().toString();
            messageBuffer.append(parameterType.getSimpleName()).append(" ")
                         .append(parameterName)
                         .append("=")
                         .append(arg);
        } else if (arg instanceof List && !((List)arg).isEmpty() && ((List)arg).get(0) instanceof TaBusinessEntity) {
            // convert a list to a csv of trefs
            List elementList = (List)arg;
            messageBuffer.append("List<BusinessEntity> ");
            messageBuffer.append(parameterName).append("=[");
            messageBuffer.append(LogUtils.getOids(elementList));
            messageBuffer.append("]");
        } else if (arg instanceof Rel && !((Rel)arg).isEmpty()) {
            // convert a rel to a csv of trefs
            Rel elementList = (Rel)arg;
            messageBuffer.append("Rel ");
            messageBuffer.append(parameterName).append("=[");
            messageBuffer.append(LogUtils.getOids(elementList));
            messageBuffer.append("]");
            
        } else {
            // Covers null arguments too, which print as "null".
            messageBuffer.append(parameterType.getSimpleName()).append(" ")
                         .append(parameterName)
                         .append("=")
                         .append(arg);
        }
        
        if (printDelimiter) messageBuffer.append(", ");
        return messageBuffer;
    }
}
