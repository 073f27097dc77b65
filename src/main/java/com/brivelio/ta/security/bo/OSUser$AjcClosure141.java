/*
 * Lets around advice proceed into OSUser.previousPassword_aroundBody140 and boxes the boolean it
 * returns.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure141
  extends AroundClosure
{
  public OSUser$AjcClosure141(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // State index 2 holds a boxed int unwrapped by Conversions.intValue. Indexes 0 and 1 hold the
    // OSUser and String, and index 3 the JoinPoint.
    return Conversions.booleanObject(OSUser.previousPassword_aroundBody140((OSUser)savedState[0], (String)savedState[1], Conversions.intValue(savedState[2]), (JoinPoint)savedState[3]));
  }
}
