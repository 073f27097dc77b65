/*
 * Lets EntityAspect's around advice read the subSts list through run.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original body of ODomain.getSubStsList. */
public class ODomain$AjcClosure23 extends AroundClosure {
   public ODomain$AjcClosure23(Object[] state) {
      super(state);
   }

   /**
    * The domain arrives in args[0], and state[1] holds the join point built by getSubStsList.
    */
   public Object run(Object[] args) {
      ODomain domain = (ODomain)args[0];
      return ODomain.getSubStsList_aroundBody22(domain, (JoinPoint)this.state[1]);
   }
}
