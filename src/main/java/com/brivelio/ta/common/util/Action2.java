package com.brivelio.ta.common.util;

/**
 * TA server-side version of an Action to execute on two parameters
 *
 * @param <T1>
 * @param <T2>
 */
public interface Action2<T1, T2> {
  /**
   * Executes the action on the arguments
   *
   * @param arg1
   * @param arg2
   */
  void apply(T1 arg1, T2 arg2);
}
