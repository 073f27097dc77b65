/*
 * Runs ODomain's getDescription body for the target in args[0] and returns its value as an Object.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original body of ODomain.getDescription. */
public class ODomain$AjcClosure9 extends AroundClosure {
   public ODomain$AjcClosure9(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object result = null;
      ODomain domain = (ODomain)args[0];
      // Unlike the boolean getter's closure, this one needs no Conversions call, so the value
      // passes straight through.
      result = ODomain.getDescription_aroundBody8(domain, (JoinPoint)this.state[1]);
      return result;
   }
}
