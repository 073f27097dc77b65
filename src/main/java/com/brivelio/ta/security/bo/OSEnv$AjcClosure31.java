/*
 * Lets around advice run the getUsersList body and return its result.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/*
 * to intercept join point: 'OSEnv.getUsersList(void)'.
 */
public class OSEnv$AjcClosure31 extends AroundClosure {

  public OSEnv$AjcClosure31(Object[] state) {
    super(state);
  }

  public Object run(Object[] state) {
    Object[] state_ = this.state;
    // The target comes from index 0 of the passed array, and the join point from the closure's
    // stored state.
    return (OSEnv.getUsersListBody((OSEnv) state[0], (JoinPoint) state_[1]));
  }
}
