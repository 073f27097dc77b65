/*
 * Lets around advice run the getTraderHost body and pass its result back.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/*
 * to intercept join point: 'OSEnv.getTraderHost(void)'.
 */
public class OSEnv$AjcClosure21 extends AroundClosure {

  public OSEnv$AjcClosure21(Object[] state) {
    super(state);
  }

  public Object run(Object[] state) {
    Object[] state_ = this.state;
    // The target is at index 0 of the passed array, while the join point is taken from the
    // closure's stored state.
    return (OSEnv.getTraderHostBody((OSEnv) state[0], (JoinPoint) state_[1]));
  }
}
