/*
 * Lets around advice proceed into getSInstItem: run takes the target from args[0], adds the join
 * point from state[1], and returns getSInstItem_aroundBody30's result unchanged.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OReturnsDInstances$AjcClosure31 extends AroundClosure {   public OReturnsDInstances$AjcClosure31(Object[] args) {      super(args);   }   public Object run(Object[] args) {      Object[] state = (Object[]) this.state;      OReturnsDInstances ajc$this = (OReturnsDInstances) args[0];    return  OReturnsDInstances.getSInstItem_aroundBody30(ajc$this, (JoinPoint) state[1]);   } }
