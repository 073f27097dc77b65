package com.brivelio.ta.injection.guice.matcher;

/**
 * Intercepts to be used for all the classes under the com.brivelio package having 
 * a specific suffix.
 */
public class BrivelioClassNameEndsWithMatcher extends BrivelioClassMatcher {


  /** The suffix of the class name. */
  private String classNameSuffix;



  /** Constructor.
   *  @param classNameSuffix see {@link #classNameSuffix }
   */
  public BrivelioClassNameEndsWithMatcher(String classNameSuffix) {

    // A null or empty suffix is rejected, since an empty one would match every class in the
    // package.
    if (classNameSuffix == null || classNameSuffix.length() == 0) {
      throw new IllegalArgumentException("No class name suffix");
    }

    this.classNameSuffix = classNameSuffix;
  }

  
  /** {@inheritDoc} */
  @Override
  public boolean matches(Class<?> theClass) {
    // Matching is on the fully qualified name, so "Service" matches com.brivelio.a.UserService but
    // also com.brivelio.a.Service.
    return super.matches(theClass) && theClass.getName().endsWith(classNameSuffix);
  }
  

  /** {@inheritDoc} */
  @Override
  public String toString() {
    return "BrivelioClassNameEndsWithMatcher(" + classNameSuffix + ")";
  }
}
