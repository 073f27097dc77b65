/*
 * Lets around advice proceed into getDInstFullId: run passes the args[0] target and state[1] join
 * point to getDInstFullId_aroundBody4, boxing the long it returns with Conversions.longObject.
 */
package com.brivelio.ta.enums.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OReturnsDInstances$AjcClosure5 extends AroundClosure {   public OReturnsDInstances$AjcClosure5(Object[] args) {      super(args);   }   public Object run(Object[] args) {      Object[] state = (Object[]) this.state;      OReturnsDInstances ajc$this = (OReturnsDInstances) args[0];    return  Conversions.longObject( OReturnsDInstances.getDInstFullId_aroundBody4(ajc$this, (JoinPoint) state[1]));   } }
