/*
 * Lets around advice run the setTAVersion body on the intercepted OSEnv; run returns null because
 * the setter yields no value.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/*
 * to intercept join point: 'OSEnv.setTAVersion(String)'.
 */
public class OSEnv$AjcClosure19 extends AroundClosure {

  public OSEnv$AjcClosure19(Object[] state) {
    super(state);
  }

  public Object run(Object[] state) {
    Object[] state_ = this.state;
    // The new version string is at index 0 and the target at index 1; the join point comes from
    // the closure's own state.
    OSEnv.setTAVersionBody((OSEnv) state[1], (java.lang.String) state[0],
        (JoinPoint) state_[2]);
    return null;
  }
}
