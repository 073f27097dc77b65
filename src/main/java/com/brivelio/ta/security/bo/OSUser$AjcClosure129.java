/*
 * Lets around advice proceed into OSUser.updatePasswordAndHistory_aroundBody128, then returns null
 * since the body is void.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure129
  extends AroundClosure
{
  public OSUser$AjcClosure129(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // State index 2 holds a boxed int that Conversions.intValue unwraps. Indexes 0 and 1 are the
    // OSUser and String, and index 3 is the JoinPoint.
    OSUser.updatePasswordAndHistory_aroundBody128((OSUser)savedState[0], (String)savedState[1], Conversions.intValue(savedState[2]), (JoinPoint)savedState[3]);
    return null;
  }
}
