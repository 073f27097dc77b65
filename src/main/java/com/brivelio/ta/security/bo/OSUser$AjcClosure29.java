/*
 * Lets around advice proceed into OSUser.getMaxInactiveDays_aroundBody28 and returns the int boxed
 * as an Integer.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure29
  extends AroundClosure
{
  public OSUser$AjcClosure29(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The target is read from run's args[0], not from captured state. Only the JoinPoint at state
    // index 1 is fixed at construction.
    return Conversions.intObject(OSUser.getMaxInactiveDays_aroundBody28((OSUser)args[0], (JoinPoint)savedState[1]));
  }
}
