package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.test.garage.bo.Person;
import com.brivelio.ta.transaction.TransactionManagerInternal;

import mockit.Deencapsulation;
import mockit.Expectations;
import mockit.Mocked;
import mockit.Tested;
import mockit.integration.junit4.JMockit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(JMockit.class)
public class TxStackLoggerTest
{
  /**
   * Every test method whose name starts with testLogTxStackWithFiltered is a log caller matching
   * this pattern, so those calls are filtered out unless the exclude pattern also matches.
   */
  private static final String INCLUDE_REGEX = "com\\.brivelio\\.ta\\.persistence\\.resources\\.TxStackLoggerTest\\.testLogTxStackWithFiltered.*";
  /**
   * Matches only testLogTxStackWithFilteredAndExcludedMethods, taking that one test back out of
   * the include filter so its stack is logged.
   */
  private static final String EXCLUDE_REGEX = "com\\.brivelio\\.ta\\.persistence\\.resources\\.TxStackLoggerTest" +
      "\\.testLogTxStackWithFilteredAndExcludedMethods";
  private static final String MSG_INFO = "Test";
  private static final String STACK_TRACE = "Stack Trace";
  private static final String LOGGER_STACK_FIELD = "LOGGER_STACK";
  private static final Long WS_INSTANCE = 1L;
  /**
   * The message handed to getTransactionStackContents is the workspace prefix, the id and the
   * caller's text run together, here "WS #1Test".
   */
  private static final String EXPECTED_MSG = "WS #" + WS_INSTANCE + MSG_INFO;

  @Tested
  TxStackLogger instance;

  @Mocked Property includeProperty;
  @Mocked Property excludeProperty;

  @Before
  public void setup()
  {
    // Partial mocking of Config with minTimes = 0 gives every test default patterns without
    // failing tests that never read them.
    new Expectations(Config.class){
      {
        includeProperty.getString(); result = INCLUDE_REGEX; minTimes = 0;
        excludeProperty.getString(); result = EXCLUDE_REGEX; minTimes = 0;

        Config.getPropertyFromCategory("DumpTXStack", "ExcludeStackElementsFromFilterPattern"); result = excludeProperty; minTimes = 0;
        Config.getPropertyFromCategory("DumpTXStack", "FilterStackElementsPattern"); result = includeProperty; minTimes = 0;
      }
    };

    // TxStackLogger is obtained through its getInstance singleton and replaces the @Tested
    // instance, so setup expectations must already be recorded before this call.
    instance = TxStackLogger.getInstance();
  }

  /**
   * Check that if DumpTXStack is disabled log TX is not invoked.
   */
  @Test
  public void testLogTxStackWithDisabledLog()
  {
    new Expectations(TaProperties.class){{
      // With DumpTXStack false, neither the stack contents nor the stack logger may be touched,
      // which recordLogInfoExpectations(0) checks.
      TaProperties.getInstance().getProperty("DumpTXStack", Boolean.FALSE.toString()); result= Boolean.FALSE.toString();
    }};

    recordLogInfoExpectations(0);

    instance.log(WS_INSTANCE, MSG_INFO);
  }

  /**
   * DumpTXStack is enabled and this method matches the filter pattern. The TX stack is not logged.
   */
  @Test
  public void testLogTxStackWithFilteredMethods()
  {
    recordCommonExpectations();
    recordLogInfoExpectations(0);

    instance.log(WS_INSTANCE, MSG_INFO);
  }

  /**
   * DumpTXStack is enabled and this method matches the filter pattern but is excluded from it.
   * The TX stack is logged.
   */
  @Test
  public void testLogTxStackWithFilteredAndExcludedMethods()
  {
    recordCommonExpectations();
    recordLogInfoExpectations(1);

    instance.log(WS_INSTANCE, MSG_INFO);
  }

  /**
   * This method does not match the filter pattern. The TX stack is logged.
   */
  @Test
  public void testLogTxStackNoFilteredMethods()
  {
    recordCommonExpectations();
    recordLogInfoExpectations(1);

    instance.log(WS_INSTANCE, MSG_INFO);
  }

  /**
   * Invalid Regex pattern to included methods requires a warning message.
   */
  @Test
  public void testInvalidIncludeFilterPattern()
  {
    new Expectations(Config.class, TaProperties.class){
      {
        // The unclosed bracket makes this an invalid regular expression, so compiling it should
        // produce one warning and not an exception.
        includeProperty.getString(); result = "[0-9.*";

        Config.getPropertyFromCategory("DumpTXStack", "FilterStackElementsPattern"); result = includeProperty;
        TaProperties.getInstance().getProperty("DumpTXStack", Boolean.FALSE.toString()); result= Boolean.TRUE.toString();
      }
    };

    // An invalid include pattern filters nothing, so the stack is still logged once.
    recordLogInfoExpectations(1);

    // LOGGER is the class's general logger, separate from LOGGER_STACK, which receives the
    // stack output.
    final Logger logger = Deencapsulation.getField(TxStackLogger.class, "LOGGER");
    new Expectations(logger)
    {
      {
        logger.warn(anyString, (Throwable) any); times = 1;
      }
    };

    instance.log(WS_INSTANCE, MSG_INFO);
  }

  @Test
  public void testLogTxStackTraceOnlyNullBo()
  {
    recordCommonExpectations();

    new Expectations(TransactionManagerInternal.class) {
      {
        TransactionManagerInternal.getTransactionStackContents(EXPECTED_MSG);
        result = STACK_TRACE;

        Logger stackLogger = Deencapsulation.getField(TxStackLogger.class, LOGGER_STACK_FIELD);
        // The trace variants only emit when the stack logger is enabled at TRACE, so the level is
        // raised inside the expectation block.
        stackLogger.setLevel(Level.TRACE);
      }
    };

    instance.trace(WS_INSTANCE, MSG_INFO);
  }

  @Test
  public void testLogTxStackTraceOnlyWithBo(@Mocked TaBusinessEntity boMock, @Mocked Oid oidMock)
  {
    recordCommonExpectations();

    new Expectations(TransactionManagerInternal.class) {
      {
        boMock.getOid(); result = oidMock;
        // The BO description must contain C=<classId> and I=<indexId>, here "BO [..., C=3009,
        // I=100]" appended after the message.
        oidMock.getClassId(); result = Person.CLASSID;
        oidMock.getIndexId(); result = 100L;
        TransactionManagerInternal.getTransactionStackContents(withMatch(EXPECTED_MSG + "BO \\[.*, C=3009, I=100\\]"));
        result = STACK_TRACE;

        Logger stackLogger = Deencapsulation.getField(TxStackLogger.class, LOGGER_STACK_FIELD);
        stackLogger.setLevel(Level.TRACE);
      }
    };

    instance.trace(WS_INSTANCE, MSG_INFO, boMock);
  }

  /**
   * Regex pattern used to included methods in transaction stack is null.
   */
  @Test
  public void testLogTxStackRemoveIncludePattern()
  {
    new Expectations(Config.class, TaProperties.class){
      {
        includeProperty.getString();
        // A null include pattern disables filtering entirely, so the stack is logged once.
        result = null;

        Config.getPropertyFromCategory("DumpTXStack", "FilterStackElementsPattern"); result = includeProperty;
        TaProperties.getInstance().getProperty("DumpTXStack", Boolean.FALSE.toString()); result= Boolean.TRUE.toString();
      }
    };

    recordLogInfoExpectations(1);
    instance.log(WS_INSTANCE, MSG_INFO);
  }

  /**
   * Regex pattern used to ignore some methods is null. All methods included on the
   * filter pattern are returned.
   */
  @Test
  public void testLogTxStackWithFilteredRemoveExcludePattern()
  {
    // With no exclude pattern, this test still matches INCLUDE_REGEX and is filtered, so nothing
    // is logged.
    recordCommonExpectations(INCLUDE_REGEX, null);
    recordLogInfoExpectations(0);

    instance.log(WS_INSTANCE, MSG_INFO);
  }

  /**
   * Regex pattern used to included methods in transaction stack has changed. The
   * method that invoked the log method still matches it, so nothing is logged.
   */
  @Test
  public void testLogTxStackWithFilteredChangeIncludePattern()
  {
    // Patterns are re-read on every call, so a changed pattern takes effect without rebuilding the
    // singleton.
    recordCommonExpectations(".*ChangeIncludePattern$", EXCLUDE_REGEX);
    recordLogInfoExpectations(0);

    instance.log(WS_INSTANCE, MSG_INFO);
  }

  /**
   * Regex pattern used to ignore method in transaction stack is configured to ignore the
   * method that invoked the log method. This mimics removing a method from the ignore
   * pattern set.
   */
  @Test
  public void testLogTxStackWithFilteredChangeExcludePattern()
  {
    // The exclude pattern now matches this caller, overriding the include match, so the stack is
    // logged.
    recordCommonExpectations(INCLUDE_REGEX, ".*ChangeExcludePattern$");
    recordLogInfoExpectations(1);

    instance.log(WS_INSTANCE, MSG_INFO);
  }

  private void recordCommonExpectations()
  {
    recordCommonExpectations(INCLUDE_REGEX, EXCLUDE_REGEX);
  }

  private void recordCommonExpectations(final String includeRegex, final String excludeRegex)
  {
    new Expectations(Config.class, TaProperties.class){
      {
        includeProperty.getString(); result = includeRegex;
        excludeProperty.getString(); result = excludeRegex;
        Config.getPropertyFromCategory("DumpTXStack", "ExcludeStackElementsFromFilterPattern"); result = excludeProperty;
        Config.getPropertyFromCategory("DumpTXStack", "FilterStackElementsPattern"); result = includeProperty;
        TaProperties.getInstance().getProperty("DumpTXStack", Boolean.FALSE.toString());
        result= Boolean.TRUE.toString();
      }
    };
  }

  /**
   * Both the stack lookup and the info call on LOGGER_STACK must happen exactly loggedTimes times,
   * so 0 asserts the stack was never built.
   */
  private void recordLogInfoExpectations(final int loggedTimes)
  {
    new Expectations(TransactionManagerInternal.class) {
      {
        TransactionManagerInternal.getTransactionStackContents(EXPECTED_MSG);
        result = STACK_TRACE;
        times = loggedTimes;

        Logger stackLogger = Deencapsulation.getField(TxStackLogger.class, LOGGER_STACK_FIELD);
        Deencapsulation.invoke(stackLogger, "info", new Object[]{STACK_TRACE});
        times = loggedTimes;
      }
    };
  }
}
