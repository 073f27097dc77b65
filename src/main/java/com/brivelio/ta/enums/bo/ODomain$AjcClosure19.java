package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original body of ODomain.setName. */
public class ODomain$AjcClosure19 extends AroundClosure {
   public ODomain$AjcClosure19(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      // The new value is at index 0 and the target domain at index 1.
      ODomain domain = (ODomain)args[1];
      // state[2] holds the join point; the layout {domain, value, point} is the one setName
      // builds.
      ODomain.setName_aroundBody18(domain, (String)args[0], (JoinPoint)this.state[2]);
      return null;
   }
}
