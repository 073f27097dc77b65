package com.brivelio.ta.injection.guice.matcher;

import com.google.inject.TypeLiteral;
import com.google.inject.matcher.AbstractMatcher;

/**
 * Intercepts to be used for all the classes under the com.brivelio package.
 */
public class BrivelioTypeMatcher extends AbstractMatcher<TypeLiteral<?>> {

  /** The package of the application classes to weave for. */
  private static final String BRIVELIO_PACKAGE = "com.brivelio.";


  /** {@inheritDoc} */
  @Override
  public boolean matches(TypeLiteral<?> typeLiteral) {
    Class<?> theClass = typeLiteral.getRawType();
    
    // Same test as BrivelioClassMatcher but on the raw type, so a generic type such as List<String>
    // is judged by List alone.
    return theClass.getName().startsWith(BRIVELIO_PACKAGE) && !theClass.isInterface();
  }

  
  /** {@inheritDoc} */
  @Override
  public String toString() {
    return "BrivelioTypeMatcher()";
  }

}
