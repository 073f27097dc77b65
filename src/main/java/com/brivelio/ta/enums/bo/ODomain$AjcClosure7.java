/*
 * Unpacks the argument array for ODomain's setDefaultFirst body, then forwards the target, the
 * unboxed flag and the join point from the captured state.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/** Around-advice closure that runs the original body of ODomain.setDefaultFirst. */
public class ODomain$AjcClosure7 extends AroundClosure {
   public ODomain$AjcClosure7(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      // This is never reassigned, so run returns null for this setter.
      Object result = null;
      ODomain domain = (ODomain)args[1];
      boolean defaultFirst = Conversions.booleanValue(args[0]);
      ODomain.setDefaultFirst_aroundBody6(domain, defaultFirst, (JoinPoint)this.state[2]);
      return result;
   }
}
