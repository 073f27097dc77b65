package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/** Around-advice closure that runs the original body of ODomain.setIsEditable. */
public class ODomain$AjcClosure15 extends AroundClosure {
   public ODomain$AjcClosure15(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      // The new value is at index 0 and the target domain at index 1.
      ODomain domain = (ODomain)args[1];
      // The boxed value is unboxed before the call; state[2] is the join point, after the domain
      // and value stored by setIsEditable.
      ODomain.setIsEditable_aroundBody14(domain, Conversions.booleanValue(args[0]), (JoinPoint)this.state[2]);
      return null;
   }
}
