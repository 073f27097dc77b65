/*
 * Lets around advice run the setDescription body on the intercepted OSEnv; run returns null
 * because the setter is void.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/*
 * to intercept join point: 'OSEnv.setDescription(String)'.
 */
public class OSEnv$AjcClosure3 extends AroundClosure {

  public OSEnv$AjcClosure3(Object[] state) {
    super(state);
  }

  public Object run(Object[] state) {
    Object[] state_ = this.state;
    // The description string is at index 0 and the target at index 1; the join point comes from
    // the closure's state at index 2.
    OSEnv.setDescriptionBody((OSEnv) state[1], (java.lang.String) state[0],
        (JoinPoint) state_[2]);
    return null;
  }
}
