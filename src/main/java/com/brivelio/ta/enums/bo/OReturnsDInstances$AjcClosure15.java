/*
 * Lets around advice proceed into setEndDate: run passes args[1] as the target and args[0] as the
 * DateTime, with the join point from state[2], then returns null.
 */
package com.brivelio.ta.enums.bo;

import com.brivelio.ta.util.DateTime;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OReturnsDInstances$AjcClosure15 extends AroundClosure {   public OReturnsDInstances$AjcClosure15(Object[] args) {      super(args);   }   public Object run(Object[] args) {      Object[] state = (Object[]) this.state;       OReturnsDInstances.setEndDate_aroundBody14(((OReturnsDInstances) args[1]), ((DateTime) args[0]), (JoinPoint) state[2]);       return null;   } }
