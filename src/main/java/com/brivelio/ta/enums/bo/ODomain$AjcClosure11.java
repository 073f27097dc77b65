package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original body of ODomain.setDescription. */
public class ODomain$AjcClosure11 extends AroundClosure {
   public ODomain$AjcClosure11(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      // The new value is at index 0 and the target domain at index 1.
      ODomain domain = (ODomain)args[1];
      // state[2] is the join point, after the domain and value stored by setDescription; the
      // setter returns nothing, hence null.
      ODomain.setDescription_aroundBody10(domain, (String)args[0], (JoinPoint)this.state[2]);
      return null;
   }
}
