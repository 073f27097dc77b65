package com.brivelio.ta.injection.guice.matcher;

import com.brivelio.ta.logging.TaLogger;
import com.brivelio.ta.logging.TaLoggerInternal;

/**
 * Intercepts to be used for all the classes under the com.brivelio package having 
 * a specific suffix and for which the debug level is enabled.
 */
public class BrivelioClassNameEndsWithAndDebugEnabledMatcher extends BrivelioClassNameEndsWithMatcher {


  /** Constructor.
   *  @param classNameSuffix the suffix of the class name
   */
  public BrivelioClassNameEndsWithAndDebugEnabledMatcher(String classNameSuffix) {
    super(classNameSuffix);
  }

  
  /** {@inheritDoc} */
  @Override
  public boolean matches(Class<?> theClass) {

    // A class matches only if the name and suffix checks pass and its own logger has debug enabled
    // when the matcher is asked; a later change of log level is not seen.
    if (super.matches(theClass)) {
      TaLoggerInternal logger = TaLogger.getLogger(theClass.getName());
      if (logger.isDebugEnabled()) {
        return true;
      }
    }
    
    return false;
  }
  

}
