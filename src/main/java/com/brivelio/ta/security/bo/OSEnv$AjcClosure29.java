/*
 * Lets around advice run the getSysVarsList body and pass its result back.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/*
 * to intercept join point: 'OSEnv.getSysVarsList(void)'.
 */
public class OSEnv$AjcClosure29 extends AroundClosure {

  public OSEnv$AjcClosure29(Object[] state) {
    super(state);
  }

  public Object run(Object[] state) {
    Object[] state_ = this.state;
    // The target is at index 0 of the passed array; the join point comes from the stored state.
    return (OSEnv.getSysVarsListBody((OSEnv) state[0], (JoinPoint) state_[1]));
  }
}
