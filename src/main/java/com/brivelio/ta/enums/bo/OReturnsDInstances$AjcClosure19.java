/*
 * Lets around advice proceed into setRetired: run unboxes args[0] with Conversions.booleanValue,
 * passes it with the args[1] target and the state[2] join point, and returns null.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OReturnsDInstances$AjcClosure19 extends AroundClosure {   public OReturnsDInstances$AjcClosure19(Object[] args) {      super(args);   }   public Object run(Object[] args) {      Object[] state = (Object[]) this.state;       OReturnsDInstances.setRetired_aroundBody18(((OReturnsDInstances) args[1]), Conversions.booleanValue(args[0]), (JoinPoint) state[2]);       return null;   } }
