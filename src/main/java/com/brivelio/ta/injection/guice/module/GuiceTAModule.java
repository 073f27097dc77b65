/*
 * Guice module that turns every TA property into a named constant binding and wraps the methods of
 * matching service classes with the logging interceptor.
 */
package com.brivelio.ta.injection.guice.module;

import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.injection.guice.annotations.GuiceModule;
import com.brivelio.ta.injection.guice.interceptor.LoggingInterceptor;
import com.brivelio.ta.injection.guice.matcher.BrivelioClassNameEndsWithAndDebugEnabledMatcher;
import com.google.inject.AbstractModule;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;

import java.util.Map;
import java.util.Properties;

import org.aopalliance.intercept.MethodInterceptor;

/**
 * {@link com.google.inject.Module Guice Module} that performs a certain 
 * set of bindings.
 */
@GuiceModule(priority=0)
public class GuiceTAModule extends AbstractModule {


  /** {@inheritDoc} */
  protected void configure() {

    // The map is copied into a Properties because its Object keys and values do not fit the
    // Map<String,String> overload of Names.bindProperties; each entry becomes an @Named binding.
    Map<Object, Object> taProperties = TaProperties.getInstance().getProperties();
    Properties props = new Properties();
    props.putAll(taProperties);
    Names.bindProperties(binder(), props);

    // Matchers.any() selects every method of a class under com.brivelio. that is not an interface,
    // whose name ends in "Service" and whose logger has debug on when Guice evaluates the matcher,
    // so com.brivelio.x.UserService with debug off at that point stays unwrapped.
    bindInterceptor(
            new BrivelioClassNameEndsWithAndDebugEnabledMatcher("Service"),
            Matchers.any(),
            new MethodInterceptor[]{new LoggingInterceptor()});

  }

}
