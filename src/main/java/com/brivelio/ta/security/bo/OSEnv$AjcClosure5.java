/*
 * Lets around advice run the getName body and return the name it produces.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/*
 * to intercept join point: 'OSEnv.getName(void)'.
 */
public class OSEnv$AjcClosure5 extends AroundClosure {

  public OSEnv$AjcClosure5(Object[] state) {
    super(state);
  }

  public Object run(Object[] state) {
    Object[] state_ = this.state;
    // The target is at index 0 of the passed array; the join point is read from this closure's own
    // state.
    return (OSEnv.getNameBody((OSEnv) state[0], (JoinPoint) state_[1]));
  }
}
