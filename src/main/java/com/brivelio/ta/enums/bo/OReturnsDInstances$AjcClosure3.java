/*
 * Lets around advice proceed into setDInstDOrder: run unboxes args[0] to an int with
 * Conversions.intValue, passes it with the args[1] target and the state[2] join point, returning
 * null.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OReturnsDInstances$AjcClosure3 extends AroundClosure {   public OReturnsDInstances$AjcClosure3(Object[] args) {      super(args);   }   public Object run(Object[] args) {      Object[] state = (Object[]) this.state;       OReturnsDInstances.setDInstDOrder_aroundBody2(((OReturnsDInstances) args[1]), Conversions.intValue(args[0]), (JoinPoint) state[2]);       return null;   } }
