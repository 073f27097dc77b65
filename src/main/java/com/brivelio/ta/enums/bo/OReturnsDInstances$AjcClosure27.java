/*
 * Lets around advice proceed into getDInstItem: run takes the target from args[0], adds the join
 * point from state[1], and returns getDInstItem_aroundBody26's result unchanged.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OReturnsDInstances$AjcClosure27 extends AroundClosure {   public OReturnsDInstances$AjcClosure27(Object[] args) {      super(args);   }   public Object run(Object[] args) {      Object[] state = (Object[]) this.state;      OReturnsDInstances ajc$this = (OReturnsDInstances) args[0];    return  OReturnsDInstances.getDInstItem_aroundBody26(ajc$this, (JoinPoint) state[1]);   } }
