/*
 * Lets around advice proceed into getStartDate: run takes the OReturnsDInstances target from
 * args[0], adds the join point from state[1], and returns getStartDate_aroundBody20's result.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OReturnsDInstances$AjcClosure21 extends AroundClosure {   public OReturnsDInstances$AjcClosure21(Object[] args) {      super(args);   }   public Object run(Object[] args) {      Object[] state = (Object[]) this.state;      OReturnsDInstances ajc$this = (OReturnsDInstances) args[0];    return  OReturnsDInstances.getStartDate_aroundBody20(ajc$this, (JoinPoint) state[1]);   } }
