/*
 * Lets around advice proceed into OSUser.getExternalUser_aroundBody12 and returns its boolean
 * boxed.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure13
  extends AroundClosure
{
  public OSUser$AjcClosure13(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The OSUser comes from run's own args[0], so advice may proceed with another instance. The
    // JoinPoint is still read from captured state index 1.
    return Conversions.booleanObject(OSUser.getExternalUser_aroundBody12((OSUser)args[0], (JoinPoint)savedState[1]));
  }
}
