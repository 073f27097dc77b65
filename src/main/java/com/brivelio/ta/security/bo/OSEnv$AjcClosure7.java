/*
 * Lets around advice run the setName body on the intercepted OSEnv; run returns null as no value
 * results.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/*
 * to intercept join point: 'OSEnv.setName(String)'.
 */
public class OSEnv$AjcClosure7 extends AroundClosure {

  public OSEnv$AjcClosure7(Object[] state) {
    super(state);
  }

  public Object run(Object[] state) {
    Object[] state_ = this.state;
    // The name string is at index 0 and the target at index 1; the join point comes from the
    // stored state at index 2.
    OSEnv.setNameBody((OSEnv) state[1], (java.lang.String) state[0], (JoinPoint) state_[2]);
    return null;
  }
}
