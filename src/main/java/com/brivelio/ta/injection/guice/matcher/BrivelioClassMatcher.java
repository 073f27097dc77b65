package com.brivelio.ta.injection.guice.matcher;

import com.google.inject.matcher.AbstractMatcher;

/**
 * Intercepts to be used for all the classes under the com.brivelio package.
 */
public class BrivelioClassMatcher extends AbstractMatcher<Class<?>> {

  /** The package of the application classes to weave for. */
  private static final String BRIVELIO_PACKAGE = "com.brivelio.";

  
  /** {@inheritDoc} */
  @Override
  public boolean matches(Class<?> theClass) {
    // The trailing dot keeps names like com.fineosx out; interfaces are excluded because only
    // concrete classes get methods intercepted.
    return theClass.getName().startsWith(BRIVELIO_PACKAGE) && !theClass.isInterface();
  }
  

  /** {@inheritDoc} */
  @Override
  public String toString() {
    return "BrivelioClassMatcher()";
  }

}
