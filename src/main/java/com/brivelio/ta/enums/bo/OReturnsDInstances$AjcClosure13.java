/*
 * Lets around advice proceed into getEndDate: run takes the OReturnsDInstances target from
 * args[0], adds the join point kept in state[1], and returns getEndDate_aroundBody12's result.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OReturnsDInstances$AjcClosure13 extends AroundClosure {   public OReturnsDInstances$AjcClosure13(Object[] args) {      super(args);   }   public Object run(Object[] args) {      Object[] state = (Object[]) this.state;      OReturnsDInstances ajc$this = (OReturnsDInstances) args[0];      return  OReturnsDInstances.getEndDate_aroundBody12(ajc$this, (JoinPoint) state[1]);   } }
