package com.brivelio.ta.injection.guice.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to be used to annotate classes implementing the {@link com.google.inject.Module Guice Module} interface.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GuiceModule {

  /**
   * The priority for the module. This is used when loading the modules, so that modules 
   * with higher priority can override properties created in modules with lower priority. 
   */
  int priority();


}
