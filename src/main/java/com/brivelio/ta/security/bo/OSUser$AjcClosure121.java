/*
 * Lets around advice proceed into OSUser.passwordExpired_aroundBody120 with the OSUser and
 * JoinPoint captured in state, boxing the boolean it returns.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure121
  extends AroundClosure
{
  public OSUser$AjcClosure121(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The args given to run play no part; state index 0 is the OSUser and index 1 the JoinPoint.
    return Conversions.booleanObject(OSUser.passwordExpired_aroundBody120((OSUser)savedState[0], (JoinPoint)savedState[1]));
  }
}
