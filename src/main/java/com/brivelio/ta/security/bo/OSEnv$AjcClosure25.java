/*
 * Lets around advice run the getComponentsList body and return whatever it yields.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/*
 * to intercept join point: 'OSEnv.getComponentsList(void)'.
 */
public class OSEnv$AjcClosure25 extends AroundClosure {

  public OSEnv$AjcClosure25(Object[] state) {
    super(state);
  }

  public Object run(Object[] state) {
    Object[] state_ = this.state;
    // The target comes from index 0 of the passed array, and the join point from index 1 of the
    // stored state.
    return (OSEnv.getComponentsListBody((OSEnv) state[0], (JoinPoint) state_[1]));
  }
}
