/*
 * Calls ODomain's getDefaultFirst body for the target in args[0] and hands its result back boxed.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/** Around-advice closure that runs the original body of ODomain.getDefaultFirst. */
public class ODomain$AjcClosure5 extends AroundClosure {
   public ODomain$AjcClosure5(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      ODomain domain = (ODomain)args[0];
      // Only the target is passed in, and the join point is read from state[1].
      boolean defaultFirst = ODomain.getDefaultFirst_aroundBody4(domain, (JoinPoint)this.state[1]);
      // The value is boxed because run must return an Object.
      return Conversions.booleanObject(defaultFirst);
   }
}
