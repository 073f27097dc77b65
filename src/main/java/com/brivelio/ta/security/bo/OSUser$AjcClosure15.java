package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure15
  extends AroundClosure
{
  public OSUser$AjcClosure15(Object[] args)
  {
    super(args);
  }
  
  /**
   * Closure for setExternalUser. The boolean value in args[0] is unboxed, the JoinPoint sits at
   * state[2], and the closure returns null.
   */
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // args holds the new value first and the target user second
    OSUser.setExternalUser_aroundBody14((OSUser)args[1], Conversions.booleanValue(args[0]), (JoinPoint)savedState[2]);
    return null;
  }
}
