/*
 * Lets around advice proceed into setDInst: run passes args[1] as the target and args[0] as the
 * ODomainInstance, with the state[2] join point, returning null.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OReturnsDInstances$AjcClosure25 extends AroundClosure {   public OReturnsDInstances$AjcClosure25(Object[] args) {      super(args);   }   public Object run(Object[] args) {      Object[] state = (Object[]) this.state;       OReturnsDInstances.setDInst_aroundBody24(((OReturnsDInstances) args[1]), ((ODomainInstance) args[0]), (JoinPoint) state[2]);       return null;   } }
