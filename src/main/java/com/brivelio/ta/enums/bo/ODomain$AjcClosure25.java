/*
 * Lets EntityAspect's around advice run the private getId body through run.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/** Around-advice closure that runs the original body of ODomain.getId. */
public class ODomain$AjcClosure25 extends AroundClosure {
   public ODomain$AjcClosure25(Object[] state) {
      super(state);
   }

   /**
    * The domain arrives in args[0], and state[1] holds the join point from getId.
    */
   public Object run(Object[] args) {
      ODomain domain = (ODomain)args[0];
      short value = ODomain.getId_aroundBody24(domain, (JoinPoint)this.state[1]);
      // Boxed as a Short because run returns Object; getId unboxes it.
      return Conversions.shortObject(value);
   }
}
