package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure19
  extends AroundClosure
{
  public OSUser$AjcClosure19(Object[] args)
  {
    super(args);
  }
  
  /**
   * Closure for setJobTitle. Only the JoinPoint comes from saved state, at state[2], and the
   * closure returns null.
   */
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // args holds the new value first and the target user second
    OSUser.setJobTitle_aroundBody18((OSUser)args[1], (String)args[0], (JoinPoint)savedState[2]);
    return null;
  }
}
