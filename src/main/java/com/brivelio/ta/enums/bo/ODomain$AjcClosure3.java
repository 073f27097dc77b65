/*
 * Unpacks the argument array for ODomain's setAlphaSort body and forwards it with the join point
 * stored in the captured state.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/** Around-advice closure that runs the original body of ODomain.setAlphaSort. */
public class ODomain$AjcClosure3 extends AroundClosure {
   public ODomain$AjcClosure3(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object result = null;
      ODomain domain = (ODomain)args[1];
      // Index 0 holds the flag in boxed form, and Conversions.booleanValue unwraps it; index 1
      // holds the target.
      boolean alphaSort = Conversions.booleanValue(args[0]);
      ODomain.setAlphaSort_aroundBody2(domain, alphaSort, (JoinPoint)this.state[2]);
      return result;
   }
}
