/*
 * Lets EntityAspect's around advice run ODomain.getIsEditable's body through run.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/** Around-advice closure that runs the original body of ODomain.getIsEditable. */
public class ODomain$AjcClosure13 extends AroundClosure {
   public ODomain$AjcClosure13(Object[] state) {
      super(state);
   }

   /**
    * The domain arrives in args[0] and the join point sits in state[1], as built in getIsEditable.
    */
   public Object run(Object[] args) {
      ODomain domain = (ODomain)args[0];
      boolean value = ODomain.getIsEditable_aroundBody12(domain, (JoinPoint)this.state[1]);
      // Boxed because run returns Object; getIsEditable unboxes it.
      return Conversions.booleanObject(value);
   }
}
