package com.brivelio.ta.security.bo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OSUser$AjcClosure11
  extends AroundClosure
{
  public OSUser$AjcClosure11(Object[] args)
  {
    super(args);
  }
  
  /**
   * Closure for setDepartment. Only the JoinPoint comes from saved state, at state[2], behind the
   * value and user slots.
   */
  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // args holds the new value first and the target user second
    OSUser.setDepartment_aroundBody10((OSUser)args[1], (String)args[0], (JoinPoint)savedState[2]);
    return null;
  }
}
