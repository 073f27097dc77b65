package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original body of ODomain.getName. */
public class ODomain$AjcClosure17 extends AroundClosure {
   public ODomain$AjcClosure17(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      ODomain domain = (ODomain)args[0];
      // state[1] holds the join point stored by getName; the String needs no boxing.
      return ODomain.getName_aroundBody16(domain, (JoinPoint)this.state[1]);
   }
}
