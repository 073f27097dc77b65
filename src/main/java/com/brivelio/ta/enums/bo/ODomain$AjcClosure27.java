/*
 * Passes an around advice's call through to ODomain's setId body, unpacking the argument array and
 * adding the join point held in the captured state.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/** Around-advice closure that runs the original body of ODomain.setId. */
public class ODomain$AjcClosure27 extends AroundClosure {
   public ODomain$AjcClosure27(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      // This stays null because the setter body returns no value.
      Object result = null;
      ODomain domain = (ODomain)args[1];
      short id = Conversions.shortValue(args[0]);
      ODomain.setId_aroundBody26(domain, id, (JoinPoint)this.state[2]);
      return result;
   }
}
