/*
 * Lets around advice proceed into OSUser.setInactive_aroundBody138 on the OSUser captured in
 * state.
 */
package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure139
  extends AroundClosure
{
  public OSUser$AjcClosure139(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    OSUser.setInactive_aroundBody138((OSUser)savedState[0], (JoinPoint)savedState[1]);
    // The body is void, so null is the only value returned.
    return null;
  }
}
