/*
 * Lets around advice proceed into OSUser.changingPasswordTooEarly_aroundBody132, passing the
 * captured OSUser and OSSysParameters and boxing the boolean result.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure133
  extends AroundClosure
{
  public OSUser$AjcClosure133(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // State index 1 must be an OSSysParameters and index 2 the JoinPoint. The run args are
    // ignored.
    return Conversions.booleanObject(OSUser.changingPasswordTooEarly_aroundBody132((OSUser)savedState[0], (OSSysParameters)savedState[1], (JoinPoint)savedState[2]));
  }
}
