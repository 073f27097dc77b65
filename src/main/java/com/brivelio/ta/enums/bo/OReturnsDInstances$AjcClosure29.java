/*
 * Lets around advice proceed into setSInst: run passes args[1] as the target and args[0] as the
 * OSubsetInstance, with the state[2] join point, returning null.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OReturnsDInstances$AjcClosure29 extends AroundClosure {   public OReturnsDInstances$AjcClosure29(Object[] args) {      super(args);   }   public Object run(Object[] args) {      Object[] state = (Object[]) this.state;       OReturnsDInstances.setSInst_aroundBody28(((OReturnsDInstances) args[1]), ((OSubsetInstance) args[0]), (JoinPoint) state[2]);       return null;   } }
