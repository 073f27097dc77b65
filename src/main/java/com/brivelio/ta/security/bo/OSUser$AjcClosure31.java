package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OSUser$AjcClosure31
  extends AroundClosure
{
  public OSUser$AjcClosure31(Object[] args)
  {
    super(args);
  }
  
  /**
   * Closure for setMaxInactiveDays. The int in args[0] is unboxed, the JoinPoint is at state[2],
   * and the closure returns null.
   */
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // args holds the new value first and the target user second
    OSUser.setMaxInactiveDays_aroundBody30((OSUser)args[1], Conversions.intValue(args[0]), (JoinPoint)savedState[2]);
    return null;
  }
}
