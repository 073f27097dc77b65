/*
 * Lets AspectJ around advice proceed into OSUser.getAttempts_aroundBody0 and hands back its int
 * result boxed as an Integer.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure1
  extends AroundClosure
{
  public OSUser$AjcClosure1(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The target OSUser is read from the arguments given to run, not from the captured state, so
    // advice can proceed with a different instance. Only the JoinPoint comes from state index 1.
    return Conversions.intObject(OSUser.getAttempts_aroundBody0((OSUser)args[0], (JoinPoint)savedState[1]));
  }
}
