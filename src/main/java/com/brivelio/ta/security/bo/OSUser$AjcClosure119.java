/*
 * Lets around advice proceed into OSUser.inactive_aroundBody118 with the OSUser and JoinPoint
 * captured in state, boxing the boolean it returns.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure119
  extends AroundClosure
{
  public OSUser$AjcClosure119(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The args given to run play no part; state index 0 is the OSUser and index 1 the JoinPoint.
    return Conversions.booleanObject(OSUser.inactive_aroundBody118((OSUser)savedState[0], (JoinPoint)savedState[1]));
  }
}
