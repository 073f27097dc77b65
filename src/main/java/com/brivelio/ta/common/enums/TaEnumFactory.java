package com.brivelio.ta.common.enums;

import com.brivelio.ta.common.util.CommonLogUtils;
import com.brivelio.ta.kernel.ITaEnum;
import com.brivelio.ta.kernel.TaEnumType;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Class for accessing TaEnum through reflection. The enum factory methods of
 * com.brivelio.ta.bo.Factory are looked up by name, so there is no compile time
 * dependency on that class.
 */
public class TaEnumFactory {

  /** Register the class with the LOGGER. */
  private static final Logger LOGGER = Logger.getLogger(CommonLogUtils
      .loggerName(TaEnumFactory.class.getName()));

  /**
   * Filled on first use by getFactoryClass(); the class is looked up by name, so this class has no
   * compile-time dependency on it.
   */
  private static Class factoryClass = null;
  /**
   * Filled on first use by getDomainIdMethod() and reused by every later call.
   */
  private static Method domainIdMethod = null;
  /**
   * Filled on first use by getFullIdMethod() and reused by every later call.
   */
  private static Method fullIdMethod = null;

  /**
   * Create and return a new enum based on the given integer value as enum
   * domain id.
   * 
   * @param id
   *          the enum domain id
   * 
   * @return a new enum based on the given integer value
   * 
   */
  @SuppressWarnings("unchecked")
  public static <T extends ITaEnum<? extends TaEnumType>> T createEnumDomainId(
      int id) {

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> createEnumDomainId(int id=" + id + ")");
    }

    T taEnum = null;
    try {
      // get the method and invoke
      taEnum = (T) getDomainIdMethod().invoke(factoryClass, id);

    } catch (Exception e) {
      // Lookup and invocation failures, including ClassNotFoundException and
      // NoSuchMethodException, reach the caller wrapped as unchecked exceptions.
      throw new RuntimeException(e);
    }

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<< createEnumDomainId(), return = " + taEnum);
    }

    return taEnum;
  }

  /**
   * Create and return a new enum based on the given long value as enum
   * full id.
   * 
   * @param id
   *          the enum full id
   * 
   * @return a new enum based on the given long value
   * 
   */
  @SuppressWarnings("unchecked")
  public static <T extends ITaEnum<? extends TaEnumType>> T createEnumFullId(
      long id) {

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> createEnumFullId(long id=" + id + ")");
    }

    T taEnum = null;
    try {
      // get the method and invoke
      taEnum = (T) getFullIdMethod().invoke(factoryClass, id);

    } catch (final Exception e) {
      throw new RuntimeException(e);
    }

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<< createEnumFullId(), return =" + taEnum);
    }

    return taEnum;
  }

  private static Class getFactoryClass() throws Exception {
    if (factoryClass == null) {
      // Loaded by name on first use. If the class is absent, the exception reaches the public
      // caller as a RuntimeException.
      factoryClass = Class.forName("com.brivelio.ta.bo.Factory");
    }
    return factoryClass;
  }

  private static Method getDomainIdMethod() throws Exception {
    if (domainIdMethod == null) {
      // Matches only a public createEnumDomainId(int) method, including inherited ones.
      domainIdMethod = getFactoryClass().getMethod("createEnumDomainId",
          new Class[] { int.class });
    }
    return domainIdMethod;
  }

  private static Method getFullIdMethod() throws Exception {
    if (fullIdMethod == null) {
      // Matches only a public createEnumFullId(long) method, including inherited ones.
      fullIdMethod = getFactoryClass().getMethod("createEnumFullId",
          new Class[] { long.class });
    }
    return fullIdMethod;
  }

}
