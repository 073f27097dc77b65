/*
 * Lets around advice proceed into getRetired: run passes the target from args[0] and the join
 * point from state[1] to getRetired_aroundBody16, boxing its boolean through
 * Conversions.booleanObject.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OReturnsDInstances$AjcClosure17 extends AroundClosure {   public OReturnsDInstances$AjcClosure17(Object[] args) {      super(args);   }   public Object run(Object[] args) {      Object[] state = (Object[]) this.state;      OReturnsDInstances ajc$this = (OReturnsDInstances) args[0];    return  Conversions.booleanObject( OReturnsDInstances.getRetired_aroundBody16(ajc$this, (JoinPoint) state[1]));   } }
