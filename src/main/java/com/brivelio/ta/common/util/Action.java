package com.brivelio.ta.common.util;

/**
 * TA server-side version of an Action to execute on a single parameter
 *
 * @param <T>
 */
public interface Action<T> {
  /**
   * Executes the action on the argument
   *
   * @param arg
   */
  void apply(T arg);
}
