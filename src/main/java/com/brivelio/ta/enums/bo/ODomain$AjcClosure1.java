/*
 * Lets EntityAspect's around advice run ODomain.getAlphaSort's body through run.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/** Around-advice closure that runs the original body of ODomain.getAlphaSort. */
public class ODomain$AjcClosure1 extends AroundClosure {
   public ODomain$AjcClosure1(Object[] state) {
      super(state);
   }

   /**
    * The closure state is {domain, join point}, as built in getAlphaSort.
    */
   public Object run(Object[] args) {
      ODomain domain = (ODomain)args[0];
      boolean value = ODomain.getAlphaSort_aroundBody0(domain, (JoinPoint)this.state[1]);
      // run must return an Object, so the boolean is boxed here and unboxed again by getAlphaSort.
      return Conversions.booleanObject(value);
   }
}
