/*
 * Lets around advice run the getCurrentUserItem body and return its result.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/*
 * to intercept join point: 'OSEnv.getCurrentUserItem(void)'.
 */
public class OSEnv$AjcClosure27 extends AroundClosure {

  public OSEnv$AjcClosure27(Object[] state) {
    super(state);
  }

  public Object run(Object[] state) {
    Object[] state_ = this.state;
    // The target is read from the passed array at index 0, and the join point from the closure's
    // own state.
    return (OSEnv.getCurrentUserItemBody((OSEnv) state[0], (JoinPoint) state_[1]));
  }
}
