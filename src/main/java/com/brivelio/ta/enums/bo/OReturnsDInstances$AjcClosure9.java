/*
 * Lets around advice proceed into getDInstName: run takes the target from args[0], adds the join
 * point from state[1], and returns getDInstName_aroundBody8's result unchanged.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OReturnsDInstances$AjcClosure9 extends AroundClosure {   public OReturnsDInstances$AjcClosure9(Object[] args) {      super(args);   }   public Object run(Object[] args) {      Object[] state = (Object[]) this.state;      OReturnsDInstances ajc$this = (OReturnsDInstances) args[0];    return  OReturnsDInstances.getDInstName_aroundBody8(ajc$this, (JoinPoint) state[1]);   } }
