/*
 * Times each intercepted method call and, whether it returns or throws, logs at debug level the
 * method name, its arguments and the elapsed milliseconds to a logger named after the method's
 * declaring class.
 */
package com.brivelio.ta.injection.guice.interceptor;

import com.brivelio.ta.logging.TaLogger;
import com.brivelio.ta.logging.TaLoggerInternal;

import java.util.Arrays;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Interceptor for logging the call to the methods.
 */
public class LoggingInterceptor implements MethodInterceptor {


  /** {@inheritDoc} */
  public Object invoke(MethodInvocation invocation) throws Throwable {
    long startTime = System.currentTimeMillis();
    try {
      // The result or throwable passes through unchanged, and the finally block below runs in both
      // cases, so failed calls are timed too.
      return invocation.proceed();
    } finally {
      String loggerName = invocation.getMethod().getDeclaringClass().getName(); 
      TaLoggerInternal logger = TaLogger.getLogger(loggerName);

      // The guard skips formatting the argument array when debug is off.
      if (logger.isDebugEnabled()) {
        logger.debug(String.format(
                "Invocation of method %s() with parameters %s took %d ms.",
                invocation.getMethod().getName(),
                Arrays.toString(invocation.getArguments()),
                (System.currentTimeMillis() - startTime)));
      }

    }
  }
}
