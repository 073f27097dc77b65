/*
 * Lets EntityAspect's around advice read the insts list through run.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original body of ODomain.getInstsList. */
public class ODomain$AjcClosure21 extends AroundClosure {
   public ODomain$AjcClosure21(Object[] state) {
      super(state);
   }

   /**
    * The domain arrives in args[0], and state[1] holds the join point built by getInstsList.
    */
   public Object run(Object[] args) {
      ODomain domain = (ODomain)args[0];
      return ODomain.getInstsList_aroundBody20(domain, (JoinPoint)this.state[1]);
   }
}
