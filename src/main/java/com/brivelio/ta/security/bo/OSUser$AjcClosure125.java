/*
 * Lets around advice proceed into OSUser.setPwChangedToNow_aroundBody124 on the OSUser captured in
 * state.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure125
  extends AroundClosure
{
  public OSUser$AjcClosure125(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    OSUser.setPwChangedToNow_aroundBody124((OSUser)savedState[0], (JoinPoint)savedState[1]);
    // The body is void, so the advice always receives null.
    return null;
  }
}
