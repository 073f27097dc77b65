/*
 * Lets around advice proceed into setDInstFullId: run unboxes args[0] to a long with
 * Conversions.longValue, passes it with the args[1] target and state[2] join point, returning
 * null.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OReturnsDInstances$AjcClosure7 extends AroundClosure {   public OReturnsDInstances$AjcClosure7(Object[] args) {      super(args);   }   public Object run(Object[] args) {      Object[] state = (Object[]) this.state;       OReturnsDInstances.setDInstFullId_aroundBody6(((OReturnsDInstances) args[1]), Conversions.longValue(args[0]), (JoinPoint) state[2]);       return null;   } }
