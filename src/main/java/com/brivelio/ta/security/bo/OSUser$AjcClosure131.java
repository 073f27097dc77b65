/*
 * Lets around advice proceed into OSUser.validatePassword_aroundBody130 with the captured OSUser
 * and String, boxing the boolean outcome.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure131
  extends AroundClosure
{
  public OSUser$AjcClosure131(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // State order is OSUser, String, then JoinPoint; the args handed to run are ignored.
    return Conversions.booleanObject(OSUser.validatePassword_aroundBody130((OSUser)savedState[0], (String)savedState[1], (JoinPoint)savedState[2]));
  }
}
