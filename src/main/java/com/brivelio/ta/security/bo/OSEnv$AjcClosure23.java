/*
 * Lets around advice run the setTraderHost body on the intercepted OSEnv; run returns null since
 * nothing is produced.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/*
 * to intercept join point: 'OSEnv.setTraderHost(String)'.
 */
public class OSEnv$AjcClosure23 extends AroundClosure {

  public OSEnv$AjcClosure23(Object[] state) {
    super(state);
  }

  public Object run(Object[] state) {
    Object[] state_ = this.state;
    // The host string is at index 0 and the target at index 1; the join point is read from this
    // closure's state at index 2.
    OSEnv.setTraderHostBody((OSEnv) state[1], (java.lang.String) state[0],
        (JoinPoint) state_[2]);
    return null;
  }
}
