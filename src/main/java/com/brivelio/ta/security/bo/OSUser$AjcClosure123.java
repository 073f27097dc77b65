/*
 * Lets around advice proceed into OSUser.passwordInvalid_aroundBody122 with the captured OSUser
 * and String, and boxes the boolean outcome.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure123
  extends AroundClosure
{
  public OSUser$AjcClosure123(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // State order is OSUser, String, then JoinPoint; the run args are ignored.
    return Conversions.booleanObject(OSUser.passwordInvalid_aroundBody122((OSUser)savedState[0], (String)savedState[1], (JoinPoint)savedState[2]));
  }
}
