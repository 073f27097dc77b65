/*
 * Lets around advice run the getSecured body and return its flag to the caller.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/*
 * to intercept join point: 'OSEnv.getSecured(void)'.
 */
public class OSEnv$AjcClosure9 extends AroundClosure {

  public OSEnv$AjcClosure9(Object[] state) {
    super(state);
  }

  public Object run(Object[] state) {
    Object[] state_ = this.state;
    // Conversions.booleanObject boxes the primitive boolean because run must return an Object; the
    // target is at index 0 and the join point comes from the stored state.
    return (Conversions.booleanObject(
        OSEnv.getSecuredBody((OSEnv) state[0], (JoinPoint) state_[1])));
  }
}
